/*
 * Keeps the app's SQLite store: a hijos table of child profiles and three tables sharing one
 * layout for story visits, adventures and game results. A single private insert copies a
 * GameResultado into whichever table is named, and insertNewResultado first reads the child's best
 * result for that game so it can report a new record.
 */
package com.garleno.pack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

//Base de datos de la app: hijos, historias vistas, aventuras y resultados de los juegos
public class DataBase extends SQLiteOpenHelper {
	public static final String NOMBRE="dinoadventures.db";
	//Juegos cuyo resultado es un tiempo: gana el menor
	private static final String JUEGOS_TIEMPO="41";

	public DataBase(Context context){
		super(context, NOMBRE, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL("CREATE TABLE hijos (id_child INTEGER PRIMARY KEY AUTOINCREMENT, nom TEXT NOT NULL, urifoto TEXT NOT NULL)");
		// id_hijo is TEXT, holding a child id as a string or GameResultado's default "-".
		for(String tabla : new String[]{"historias", "braves", "resultados"}){
			db.execSQL("CREATE TABLE "+tabla+" (id INTEGER PRIMARY KEY AUTOINCREMENT, id_hijo TEXT, id_padre TEXT, id_juego TEXT, superado INTEGER, resultado TEXT, fecha TEXT)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
	}

	private void insert(String tabla, GameResultado r){
		ContentValues values=new ContentValues();
		values.put("id_hijo", r.getId_hijo());
		values.put("id_padre", r.getId_padre());
		values.put("id_juego", r.getId_juego());
		values.put("superado", r.getSuperado());
		values.put("resultado", r.getResultado());
		values.put("fecha", r.getFecha());
		getWritableDatabase().insert(tabla, null, values);
	}

	public void insertNewHistory(GameResultado r){
		insert("historias", r);
	}

	public void insertNewBrave(GameResultado r){
		insert("braves", r);
	}

	//Guarda el resultado y dice si es un record del hijo en ese juego; uno no superado nunca lo es
	public boolean insertNewResultado(GameResultado r){
		// For the game id equal to JUEGOS_TIEMPO the lowest passed result is best; for any other
		// game the highest result of all rows, passed or not, is best.
		boolean menorGana=JUEGOS_TIEMPO.equals(r.getId_juego());
		Cursor c=getReadableDatabase().rawQuery("SELECT "+(menorGana?"MIN":"MAX")+"(CAST(resultado AS INTEGER)) FROM resultados WHERE id_hijo=? AND id_juego=?"+(menorGana?" AND superado=1":""),
				new String[]{r.getId_hijo(), r.getId_juego()});
		Integer mejor=null;
		// MIN or MAX over no matching rows still gives one row holding NULL, so mejor stays null
		// and the first passed result counts as a record.
		if(c.moveToFirst()&&!c.isNull(0)) mejor=c.getInt(0);
		c.close();
		// Inserting after the query keeps the new row from being compared with itself; the row is
		// stored before parseInt, which throws on a non-numeric result.
		insert("resultados", r);
		int valor=Integer.parseInt(r.getResultado());
		// With a best of 30 in the time game, a passed 25 is a record and 35 is not; in a score
		// game with best 120, another 120 is not, since ties lose.
		return r.getSuperado()==1&&(mejor==null||(menorGana?valor<mejor:valor>mejor));
	}

	public long insertNewChild(String nom){
		ContentValues values=new ContentValues();
		values.put("nom", nom);
		values.put("urifoto", "-");
		return getWritableDatabase().insert("hijos", null, values);
	}

	public List<Child> getListFills(){
		List<Child> lista=new ArrayList<Child>();
		Cursor c=getReadableDatabase().rawQuery("SELECT id_child, nom, urifoto FROM hijos ORDER BY id_child", null);
		while(c.moveToNext()) lista.add(new Child(c.getString(0), c.getString(1), c.getString(2)));
		c.close();
		return lista;
	}
}
