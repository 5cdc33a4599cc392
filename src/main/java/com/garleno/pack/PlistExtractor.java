/*
 * Reads the isla2_juego3_animales raw plist for the categories game: a preguntas dictionary from
 * category id to the question's voice-over entry, and an animales array whose entries give image,
 * sound, effect and category ids. Each public call reparses the whole file through leer, which
 * turns any read or parse failure into a RuntimeException.
 */
package com.garleno.pack;

import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.garleno.dinoadventuresru.R;
import com.garleno.isla2.game3.Animal;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//Lee las preguntas y los animales del juego de categorias (isla 2) del plist que va con la app
public class PlistExtractor {

	//Id de la categoria y locucion de su pregunta
	public HashMap<Integer, String> getListPreguntas(Context context){
		HashMap<Integer, String> lista=new HashMap<Integer, String>();
		NSDictionary preguntas=(NSDictionary)leer(context).objectForKey("preguntas");
		// Keys are parsed with Integer.valueOf, so a non-numeric key throws NumberFormatException.
		for(String id : preguntas.allKeys()) lista.put(Integer.valueOf(id), preguntas.objectForKey(id).toString());
		return lista;
	}

	public List<Animal> getListAnimals(Context context){
		List<Animal> lista=new ArrayList<Animal>();
		for(NSObject o : ((NSArray)leer(context).objectForKey("animales")).getArray()){
			NSDictionary animal=(NSDictionary)o;
			Set<Integer> categorias=new HashSet<Integer>();
			// Duplicate category numbers collapse in the set: [3, 3, 5] becomes {3, 5}.
			for(NSObject c : ((NSArray)animal.objectForKey("categorias")).getArray()) categorias.add(((NSNumber)c).intValue());
			lista.add(new Animal(animal.objectForKey("imagen").toString(), animal.objectForKey("sonido").toString(), animal.objectForKey("fx").toString(), categorias));
		}
		return lista;
	}

	private NSDictionary leer(Context context){
		try(InputStream in=context.getResources().openRawResource(R.raw.isla2_juego3_animales)){
			return (NSDictionary)PropertyListParser.parse(in);
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
}
