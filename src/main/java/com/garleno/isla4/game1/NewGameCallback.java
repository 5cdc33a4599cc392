package com.garleno.isla4.game1;

//Aviso de partida nueva
public interface NewGameCallback {
	void onNewGame();
}
