/*
 * Holds one level's sample: a type, the list of its element types and a remaining count for each
 * of the first three. The setters fill these, and the decrement methods lower the counts.
 * BallEngine.reset reads the list and the package-visible counts directly.
 */
package com.garleno.isla4.game1;

import java.util.List;

//Muestra de un nivel: el personaje, sus tres piezas y cuantas quedan de cada una
public class Muestra {
	private int tipoMuestra;
	private List<Integer> listElements;
	int qttPrimerElement;
	int qttSegonElement;
	int qttTercerElement;

	public int getTipoMuestra(){ return tipoMuestra; }
	public void setTipoMuestra(int tipoMuestra){ this.tipoMuestra=tipoMuestra; }
	public List<Integer> getListElements(){ return listElements; }
	public void setListElements(List<Integer> listElements){ this.listElements=listElements; }
	public void setQttPrimerElement(int qtt){ qttPrimerElement=qtt; }
	public void setQttSegonElement(int qtt){ qttSegonElement=qtt; }
	public void setQttTercerElement(int qtt){ qttTercerElement=qtt; }
	public void decrementPrimerElement(){ qttPrimerElement--; }
	public void decrementSegonElement(){ qttSegonElement--; }
	public void decrementTercerElement(){ qttTercerElement--; }
}
