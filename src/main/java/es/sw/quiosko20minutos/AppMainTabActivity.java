package es.sw.quiosko20minutos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.comscore.Analytics;
import com.grupo20minutos.quiosco.R;

import es.sw.quiosko20minutos.interfaces.OnNavigationEvent;
import es.sw.quiosko20minutos.shared.Consts;

/**
 * Single activity with four tabs that share one content container, realtabcontent. Switching tabs
 * clears the back stack and replaces what the container shows.
 */
public class AppMainTabActivity extends AppCompatActivity implements OnNavigationEvent {
  private static final String TAG = AppMainTabActivity.class.getSimpleName();
  private static Handler handler;
  private TabHost mTabHost;

  TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {
    @Override
    public void onTabChanged(String tabId) {
      // These ids must match the tags given in initializeTabs and setTab. An unknown id changes
      // nothing.
      if (tabId.equals(Consts.TAB_RECENT)) {
        replaceFragment(tabId, new ChoiceRecentFragment(), false, true);
      }
      else if (tabId.equals(Consts.TAB_LIBRARY)) {
        replaceFragment(tabId, new LibraryFragment(), false, true);
      } else if (tabId.equals(Consts.TAB_FINDER)) {
        replaceFragment(tabId, new ChoiceFinderFragment(), false, true);
      } else if (tabId.equals(Consts.TAB_SETTINGS)) {
        replaceFragment(null, new SettingsFragment(), false, true);
      }
    }
  };


  // --------------------------
  // LIFE CYCLE
  // --------------------------

  /**
   * Instancia la actividad.
   */
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tab);
    if(handler == null) handler = new Handler();
    mTabHost = (TabHost) findViewById(android.R.id.tabhost);
    // Registered before any tab is added. The first addTab selects tab 0 and fires this listener,
    // which loads the initial fragment.
    mTabHost.setOnTabChangedListener(listener);
    mTabHost.setup();
    mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
    initializeTabs();
    getSupportActionBar().setTitle(getString(R.string.action_bar_default_title));
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setIcon(R.drawable.img_logo_abar);
    getSupportActionBar().setElevation(0);
    // A launch from a notification goes straight to the notified content in the start tab, once:
    // not again when the activity is recreated.
    if(savedInstanceState == null && getIntent().getBooleanExtra("isNotification", false))
      onNotificationIntent(getIntent());
  }



  @Override
  public void onBackPressed() {
    // Si el backstack estaba en uno ocultamos el boton back
    if(getSupportFragmentManager().getBackStackEntryCount() == 1)
      uiHideBack();
    // The check above runs before super pops, so a count of 1 means this press empties the stack.
    super.onBackPressed();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    handler = null;
  }


  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Reached when the running activity gets a new intent. It is always treated as a notification,
    // without checking the isNotification extra.
    onNotificationIntent(intent);
  }

  /**
   * Onresume actividad.
   */
  @Override
  protected void onResume() {
    super.onResume();
    // Paired with notifyExitForeground in onPause so foreground time is measured only while this
    // activity is resumed.
    Analytics.notifyEnterForeground();
  }

  /**
   * Pause actividad.
   */
  @Override
  protected void onPause() {
    super.onPause();
    Analytics.notifyExitForeground();
  }


  /**
   * Comprueba si en la vista hay un fragmento buscandolo por su tag
   * @param fragmentTag  Es el tag que en teoria hemos puesto al hacer la llamada
   * @return  True si lo encuentra
   */
  private boolean isFragmentVisible(String fragmentTag) {
    // True whenever the manager holds a fragment with this tag, whether or not its view is shown.
    FragmentManager fragmentManager = getSupportFragmentManager();
    Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
    if(fragment != null)
      return true;
    return false;
  }

  /**
   * Abre en la pestaña de inicio el contenido indicado por una notificacion.
   * @param intent  Es el intent con los datos de la notificacion
   */
  private void onNotificationIntent(Intent intent) {
    // predeterminado en inicio
    setCurrentTab(0);
    // Creo el fragment padre que es el de categorias
    replaceFragment(Consts.TAB_RECENT, new ChoiceRecentFragment(), false, true);
    // creo el hijo segun me interese de las opciones en base a la que la notificacion me ordene
    addFragment(Consts.TAB_RECENT, RecentFragment.newInstance(intent.getStringExtra("text"),
            intent.getStringExtra("code"), intent.getStringExtra("xitiCode")), false, true);
  }

  // --------------------------
  // UI
  // --------------------------

  private View createTabView(final String text, final int id) {
    // The tab widget is passed only for layout params. The view is not attached here because
    // addTab attaches it.
    View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator, mTabHost.getTabWidget(), false);
    // The title and icon ids come from the es.sw.swpdfreader resources. tab_indicator must declare
    // them, or findViewById returns null.
    TextView tv = (TextView) view.findViewById(es.sw.swpdfreader.R.id.title);
    tv.setText(text);
    ImageView iv = (ImageView) view.findViewById(es.sw.swpdfreader.R.id.icon);
    iv.setImageResource(id);

    return view;
  }

  /**
   * The order of the tabs added here fixes the indices that setTab uses (0 inicio, 1 biblioteca, 2
   * buscador, 3 tab_settings). Notifications rely on index 0.
   */
  public void initializeTabs() {
    /** Tab de INICIO */
    TabHost.TabSpec tabSpecRecents =  mTabHost.newTabSpec(Consts.TAB_RECENT);
    mTabHost.setCurrentTab(-3);
    tabSpecRecents.setContent(new TabHost.TabContentFactory(){
      public View createTabContent(String tag) {
        // Every tab returns the same container. Content changes through fragment transactions, not
        // through TabHost.
        return findViewById(R.id.realtabcontent);
      }});
    tabSpecRecents.setIndicator(createTabView(getString(R.string.text_recents), R.drawable.tab_recents));
    mTabHost.addTab(tabSpecRecents);

    /** Tab de BIBLIOTECA */
    TabHost.TabSpec tabSpecLibrary =  mTabHost.newTabSpec(Consts.TAB_LIBRARY);
    tabSpecLibrary.setContent(new TabHost.TabContentFactory(){
      public View createTabContent(String tag) {
        return findViewById(R.id.realtabcontent);
      }});
    tabSpecLibrary.setIndicator(createTabView(getString(R.string.text_library),R.drawable.tab_library));
    mTabHost.addTab(tabSpecLibrary);

    /** Tab de BUSCADOR */
    TabHost.TabSpec tabSpecFinder =  mTabHost.newTabSpec(Consts.TAB_FINDER);
    tabSpecFinder.setContent(new TabHost.TabContentFactory(){
      public View createTabContent(String tag) {
        return findViewById(R.id.realtabcontent);
      }});
    tabSpecFinder.setIndicator(createTabView(getString(R.string.text_finder), R.drawable.tab_finder));
    mTabHost.addTab(tabSpecFinder);

    /** Tab de AJUSTES */
    TabHost.TabSpec tabSpecSettings =  mTabHost.newTabSpec(Consts.TAB_SETTINGS);
    tabSpecSettings.setContent(new TabHost.TabContentFactory(){
      public View createTabContent(String tag) {
        return findViewById(R.id.realtabcontent);
      }});
    tabSpecSettings.setIndicator(createTabView(getString(R.string.text_settings), R.drawable.tab_settings));
    mTabHost.addTab(tabSpecSettings);
  }

  /**
   * Selecciona una pestaña
   *
   * @param tab Index de la tab a seleccionar
   */
  public void setCurrentTab(int tab) {
    mTabHost.setCurrentTab(tab);
  }


  // --------------------------
  // Navigation
  // --------------------------


  public void setTab(String tag){
    // -1 marks an unknown tag. It is logged and the current tab stays as it is.
    int index = -1;
    if (Consts.TAB_RECENT.equals(tag)) {
      index = 0;
    }
    else if (Consts.TAB_LIBRARY.equals(tag)) {
      index = 1;
    }
    else if (Consts.TAB_FINDER.equals(tag)) {
      index = 2;
    }
    else if (Consts.TAB_SETTINGS.equals(tag)) {
      index = 3;
    }
    if(index >= 0)
      setCurrentTab(index);
    else  Log.e(TAG, "invalid tab");
  }

  public void uiShowBack() {
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
  }

  public void uiHideBack() {
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    getSupportActionBar().setHomeButtonEnabled(false);
  }

  /**
   * tab and allowBack are not used here. The new fragment is never added to the back stack, so
   * back from it leaves the activity.
   */
  public void replaceFragment(String tab, Fragment fragment, boolean animate, boolean allowBack) {
    try {
      FragmentManager fm = getSupportFragmentManager();
      // Empties the whole back stack first, so each tab starts with an empty stack. After state is
      // saved this throws IllegalStateException, which is caught below, and the content is left
      // unchanged.
      fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      FragmentTransaction ft = fm.beginTransaction();
      if(animate)
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
      ft.replace(R.id.realtabcontent, fragment);
      // commit is asynchronous. The fragment is attached later on the main thread.
      ft.commit();
    }
    catch (IllegalStateException e) {
      e.printStackTrace();
    }
    catch (Exception e) {
      e.printStackTrace();}
  }

  /**
   * Add abstract fragment.
   *
   * Metodo para añadir fragmentos al stack.
   * En lo relativo al back se gestiona automaticamente al añadir este addtobackstack
   *
   * @see es.sw.quiosko20minutos.interfaces.OnNavigationEvent#addFragment(java.lang.String, android.support.v4.app.Fragment, boolean, boolean)
   */
  public void addFragment(String tab, Fragment fragment, boolean animate, boolean allowBack) {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    if(animate)
      ft.setCustomAnimations(R.anim.slide_in_right, R.anim.alpha_in, R.anim.alpha_out, R.anim.slide_out_right);
    // Uses add, not replace, so the fragment underneath stays in the container and shows again
    // when this entry is popped.
    ft.add(R.id.realtabcontent, fragment);
    if(allowBack) {
      // The entry is named by getSimpleName. With allowBack the fragment must be a BaseFragment,
      // or this cast throws ClassCastException.
      ft.addToBackStack(((BaseFragment) fragment).getSimpleName());
    }
    ft.commit();
  }

  /**
   * Pop back stack fragment.
   *
   * @see es.sw.quiosko20minutos.interfaces.OnNavigationEvent#popFragment(java.lang.String, es.sw.quiosko20minutos.BaseFragment)
   */
  public void popFragment(String tab, BaseFragment fragment) {
    FragmentManager fm = getSupportFragmentManager();
    // Pops the top entry whatever tab and fragment say. It is immediate, so the stack is already
    // shorter when this returns.
    fm.popBackStackImmediate();
  }


  @Override
  protected void onSaveInstanceState(Bundle outState) {
    Log.d(TAG, "onSaveInstanceState");
    super.onSaveInstanceState(outState);
  }


  // Los resultados no se propagan a los fragmentos
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  }
}
