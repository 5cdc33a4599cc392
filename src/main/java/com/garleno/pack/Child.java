/*
 * Holds one child profile as listed from the hijos table: id, name and photo URI as strings, fixed
 * once constructed.
 */
package com.garleno.pack;

//Perfil de un hijo
public class Child {
	private String id_child;
	private String nom;
	private String urifotoLocal="-";

	public Child(String id_child, String nom, String urifotoLocal){
		this.id_child=id_child;
		this.nom=nom;
		this.urifotoLocal=urifotoLocal;
	}

	public String getId_child(){ return id_child; }
	public String getNom(){ return nom; }
	public String getUrifotoLocal(){ return urifotoLocal; }
}
