package com.garleno.pack;

//Resultado de un juego, una aventura o una historia, tal como se guarda en la base de datos
public class GameResultado {
	private String id_hijo="-";
	private String id_padre="-";
	private String id_juego;
	//Superado salvo que el juego diga lo contrario
	private int superado=1;
	private String resultado="0";
	private String fecha;

	public String getId_hijo(){ return id_hijo; }
	public void setId_hijo(String id_hijo){ this.id_hijo=id_hijo; }
	public String getId_padre(){ return id_padre; }
	public void setId_padre(String id_padre){ this.id_padre=id_padre; }
	public String getId_juego(){ return id_juego; }
	public void setId_juego(String id_juego){ this.id_juego=id_juego; }
	public int getSuperado(){ return superado; }
	public void setSuperado(int superado){ this.superado=superado; }
	public String getResultado(){ return resultado; }
	public void setResultado(String resultado){ this.resultado=resultado; }
	public String getFecha(){ return fecha; }
	public void setFecha(String fecha){ this.fecha=fecha; }
}
