package es.sw.quiosko20minutos;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;

import es.sw.quiosko20minutos.interfaces.OnNavigationEvent;
import es.sw.quiosko20minutos.shared.MProvider;

import java.util.HashMap;
import java.util.List;

/**
 * Abstract base para el Fragment con extension de propósito general
 */

public abstract class BaseFragment extends es.sw.common.BaseFragment{
  private static final String TAG = BaseFragment.class.getSimpleName();
  /**
   * Set in onAttach when the activity implements OnNavigationEvent. While it is null, the
   * navigation helpers below do nothing.
   */
  public OnNavigationEvent mCallback;
  private boolean isRestoredInstanceState = false;
  /**
   * Set only by restoreInstanceState. Every fetch method reads it, so that call must come first.
   */
  private Bundle bundle;


  /**
   * Flag para saber si los datos del fragmento son validos, predeterminado siempre a true
   */
  private boolean isValidData = true;

  /**
   * Unchecked cast. The value stored under the key must be a HashMap, or a ClassCastException is
   * thrown.
   */
  protected HashMap<String, ? extends Parcelable> fetchStoredHash(String key) {
    return (HashMap<String, ? extends Parcelable>) bundle.getSerializable(key);
  }
  protected List<? extends Parcelable> fetchStoredList(String key) { return bundle.getParcelableArrayList(key);
  }

  /**
   * Returns null when the key is absent.
   */
  protected String fetchString(String key) { return bundle.getString(key);
  }

  /**
   * Returns 0 when the key is absent, so a missing value looks the same as a stored 0.
   */
  protected int fetchInt(String key) { return bundle.getInt(key);  }

  public void restoreInstanceState(String id, Bundle savedInstanceState){
    // An empty bundle counts as a new fragment. savedInstanceState must not be null.
    this.isRestoredInstanceState = !savedInstanceState.isEmpty();
    this.bundle = savedInstanceState;
  }


  /**
   * Guarda el estado de la vista para compartimentarlo
   * @param id  Es la id del fragment key
   * @param outState  Es el estado de la vista
   */
  protected void saveInstanceState(String id, Bundle outState){
    // The fragment must be attached, or getActivity is null. The application must be MProvider, or
    // the cast throws.
    MProvider mProvider = (MProvider)getActivity().getApplication();
    if(mProvider != null)
      mProvider.getDataStorage().addBundle(id, outState);
    else Log.e(TAG, "saveInstanceState cannot save bundle, mProvider instance is null");
  }


  /**
   * Elimina el bundle de la vista por si se quiere reiniciar cogiendo estados en caliente de fragments que se guardan en memoria
   * @param id  Es la key id de la vista creada con el instanceState
   */
  protected void destroyInstanceState(String id){
    // Same preconditions as saveInstanceState. Removing an id that was never saved is passed on to
    // the data storage as is.
    MProvider mProvider = (MProvider)getActivity().getApplication();
    if(mProvider != null)
      mProvider.getDataStorage().removeBundle(id);
    else Log.e(TAG, "saveInstanceState cannot destroy bundle, mProvider instance is null");
  }

  /***
   * Metodo que indica si se ha restaurado el fragment o no
   * @return True si se ha restaurado el estado y no es nuevo, False si es la primera vez que se
   * crea este fragment y por tanto no tiene un statemanaged
   */
  protected boolean isRestored(){
    return isRestoredInstanceState;
  }

  protected boolean isValidData(){return isValidData;}

  protected void setValidData(boolean value){isValidData = value;}

  // --------------------------
  // LIFE CYCLE
  // --------------------------  



  /**
   * Gancho lifecycle. Obtiene la activity como nuestra interfaz de navegacion; si no la
   * implementa, mCallback queda sin asignar.
   */
  @Override
  public void onAttach(Activity activity) {
    Log.d(TAG, "onAttach");
    super.onAttach(activity);
    try {
      // If the activity does not implement the interface, the cast fails and mCallback keeps its
      // earlier value.
      mCallback = (OnNavigationEvent) getActivity();
    } catch (ClassCastException e) {
      e.printStackTrace();
    }
  }

  /**
   * Gancho lifecycle.
   */
  @Override
  public void onDestroyView() {
    Log.d(TAG, "onDestroyView");
    onSaveInstanceState();
    super.onDestroyView();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    restoreInstanceState(getSimpleName(),
            ((MProvider) getActivity().getApplication()).getDataStorage().findBundle(getSimpleName()));
  }

  protected void addFragment(String tab, Fragment fragment, boolean animate, boolean allowBack) {
    if (mCallback != null) {
      mCallback.addFragment(tab, fragment, animate, allowBack);
    }
  }

  
  protected void popFragment(String tab, BaseFragment fragment) {

    if (mCallback != null) {
      mCallback.popFragment(tab, fragment);
    }
  }  

  protected void uiShowBack() {
    if (mCallback != null) {
      mCallback.uiShowBack();
    }
  }
  protected void uiHideBack() {
    if (mCallback != null) {
      mCallback.uiHideBack();
    }
  }

  // --------------------------
  // Navigation
  // --------------------------

  /**
   * Sobreescrita para los fragmentos que tienen back propio y customizado
   */
  public boolean onBackPressed(){
    // false means this fragment does not handle back itself.
    return false;
  }

  // para los fragmentos que necesiten guardar el estado de su vista
  public abstract void onSaveInstanceState();

  /**
   * Obtiene el nombre simple de un fragmento genérico, debe ser sobreescrito y que devuelva
   * el nombre del fragmento en caso de necesitarlo
   * @return El nombre simple del fragmento
   */
  public abstract String getSimpleName();

  /**
   * Envia la interaccion del usuario con el fragmento a TagManager
   * @param fragment El nombre del fragmento
   * @param section La sección que representa el fragmento
   */
  public void sendTagManagerFragment(String fragment, String section){
    ((MProvider)getActivity().getApplication()).sendTagManagerRequest(fragment, section);
  }

}
