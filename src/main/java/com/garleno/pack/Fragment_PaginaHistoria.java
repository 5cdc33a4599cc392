package com.garleno.pack;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garleno.dinoadventuresru.R;

//Pagina de una historia: muestra su dibujo, isla{N}/story/pagina{n}.jpg. Las paginas viven en el
//gestor de fragments de la actividad, asi que su historia es la pantalla de fragment_content
public abstract class Fragment_PaginaHistoria extends Fragment {
	//Lo que dura la portada de la primera pagina
	private static final int TIEMPO_PORTADA=2000;
	private final int isla;
	private final int pagina;
	private ImageView dibujo;
	private boolean mostrada=false;
	private Handler handlerPortada=new Handler();
	private Runnable runnablePortada=new Runnable() {
		@Override
		public void run() {
			portadaAcabada(getHistoria());
		}
	};

	protected Fragment_PaginaHistoria(int isla, int pagina) {
		this.isla=isla;
		this.pagina=pagina;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		dibujo=new ImageView(getActivity());
		dibujo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		dibujo.setImageBitmap(AppUtils.loadResourceFromObb("pagina"+pagina+".jpg", "isla"+isla+"/story/"));
		//La portada cuenta mientras la pagina esta en pantalla; si la pagina se va, se para
		dibujo.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				if(pagina==1) handlerPortada.postDelayed(runnablePortada, TIEMPO_PORTADA);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				handlerPortada.removeCallbacks(runnablePortada);
			}
		});
		return dibujo;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(mostrada) paginaMostrada(getHistoria());
	}

	//El adaptador del pager marca asi la pagina que se ve, no las que prepara a su lado
	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		mostrada=visible;
		if(visible&&getView()!=null) paginaMostrada(getHistoria());
	}

	protected Fragment getHistoria() {
		return getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_content);
	}

	//La primera pagina ha acabado su portada
	protected void portadaAcabada(Fragment historia) {}

	//La pagina pasa a ser la que se ve
	protected void paginaMostrada(Fragment historia) {}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppUtils.unbindDrawables(dibujo);
	}
}
