package com.garleno.servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's asset server, which can't be had here: it answers each zip path the app
 * asks for with a zip built from the placeholder pack in stubs/pack (Drawables/... at its root,
 * folders before their files), and 404 for anything else. GET and POST are answered alike.
 */
public class ServidorRecursos {
	public static final String BASE="/assets/dinoadventures/russian/";
	private static final Set<String> ZIPS=new HashSet<String>(Arrays.asList(
			"NormalScreen/normal_xhdpi/normal_xhdpi.zip", "NormalScreen/normal_hdpi/normal_hdpi.zip",
			"NormalScreen/normal_mdpi/normal_mdpi.zip", "LargeScreen/large_mdpi/large_mdpi.zip",
			"LargeScreen/large_tvdpi/large_tvdpi.zip", "XlargeScreen/xlarge_mdpi/xlarge_mdpi.zip",
			"XlargeScreen/xlarge_hdpi/xlarge_hdpi.zip"));
	private final HttpServer server;
	private final File pack;
	private final Set<String> pedidos=new HashSet<String>();

	public ServidorRecursos(File pack) throws IOException {
		this.pack=pack;
		server=HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::atender);
		server.start();
	}

	public String getUrlBase(){
		return "http://127.0.0.1:"+server.getAddress().getPort()+BASE;
	}

	//Los caminos que se han pedido
	public synchronized Set<String> getPedidos(){
		return new HashSet<String>(pedidos);
	}

	public void parar(){
		server.stop(0);
	}

	private void atender(HttpExchange ex) throws IOException {
		String camino=ex.getRequestURI().getPath();
		synchronized(this){ pedidos.add(camino); }
		ex.getRequestBody().readAllBytes();
		byte[] cuerpo=null;
		if(camino.startsWith(BASE+"android/V3/")&&ZIPS.contains(camino.substring((BASE+"android/V3/").length()))){
			cuerpo=zip();
		}
		if(cuerpo==null){
			ex.sendResponseHeaders(404, -1);
		}
		else {
			ex.getResponseHeaders().set("Content-Type", "application/zip");
			ex.sendResponseHeaders(200, cuerpo.length);
			try(OutputStream out=ex.getResponseBody()){ out.write(cuerpo); }
		}
		ex.close();
	}

	private byte[] zip() throws IOException {
		ByteArrayOutputStream bytes=new ByteArrayOutputStream();
		try(ZipOutputStream zip=new ZipOutputStream(bytes)){
			afegir(zip, new File(pack, "Drawables"), "Drawables/");
		}
		return bytes.toByteArray();
	}

	private void afegir(ZipOutputStream zip, File dir, String nombre) throws IOException {
		zip.putNextEntry(new ZipEntry(nombre));
		zip.closeEntry();
		File[] hijos=dir.listFiles();
		Arrays.sort(hijos);
		for(File f : hijos){
			if(f.isDirectory()) afegir(zip, f, nombre+f.getName()+"/");
			else {
				zip.putNextEntry(new ZipEntry(nombre+f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}
}
