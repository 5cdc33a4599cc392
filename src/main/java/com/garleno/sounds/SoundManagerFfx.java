/*
 * Plays effects by slot: initSounds must create the pool first, each play request loads a raw
 * resource into a slot, unloading that slot's previous sound, and stores the volume under the new
 * sound id until onLoadComplete plays it once. After stopReleaseSound drops the pool, play
 * requests return without effect.
 */
package com.garleno.sounds;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

//Efectos de sonido en ranuras numeradas: cada sonido se carga al pedirlo y suena al estar listo
public class SoundManagerFfx implements SoundPool.OnLoadCompleteListener {
	private SoundPool soundPool;
	private Context context;
	private final SparseArray<Integer> ranuras=new SparseArray<Integer>();
	private final SparseArray<Float> pendientes=new SparseArray<Float>();

	public void initSounds(Context context, int numRanuras){
		this.context=context;
		soundPool=new SoundPool(numRanuras, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(this);
	}

	public void playSoundNotReady(int ranura, int rawId){
		playSoundNotReadyWithVolume(ranura, rawId, 100);
	}

	//volumen en tanto por ciento
	public void playSoundNotReadyWithVolume(int ranura, int rawId, float volumen){
		if(soundPool==null) return;
		Integer anterior=ranuras.get(ranura);
		if(anterior!=null) soundPool.unload(anterior);
		int id=soundPool.load(context, rawId, 1);
		ranuras.put(ranura, id);
		// Volume 50 is stored as 0.5 and used for both channels.
		pendientes.put(id, volumen/100f);
	}

	@Override
	public void onLoadComplete(SoundPool pool, int id, int status){
		Float volumen=pendientes.get(id);
		pendientes.remove(id);
		// Status 0 means a successful load; comparing with soundPool ignores callbacks from a pool
		// already released.
		if(volumen!=null&&status==0&&pool==soundPool) pool.play(id, volumen, volumen, 1, 0, 1f);
	}

	public void stopReleaseSound(){
		if(soundPool!=null){
			soundPool.release();
			soundPool=null;
		}
	}
}
