/*
 * Drives the main video browser: a navigation drawer for categories and channels, an options menu
 * for sort order, age window and search, and a fragment that shows the video list. Startup fetches
 * the category tree in the background and, at the same time, loads the default list. The drawer,
 * menu and search all update shared filter fields (channel id, sort type, search flag, query,
 * age). Each then calls cargarVideos, which swaps in a new list fragment. The category JSON and
 * its md5 are kept in the "EducastAndroid" preferences file, which cargarVideos and onDestroy
 * wipe.
 */
package com.rentanor.educastmovil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.rentanor.educastmovil.adapter.IndexAdapterFragment;
import com.rentanor.educastmovil.adapter.MenuAdapter;
import com.rentanor.educastmovil.entity.Canal;
import com.rentanor.educastmovil.entity.Categoria;
import com.rentanor.educastmovil.entity.Variables;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The drawer has two levels. While positionCategoria is -1 it lists "Inicio" and the categories;
 * otherwise it lists one category's header row and its channels, so each click handler maps a row
 * to an array index by subtracting one.
 */
public class IndexActivity extends ParentActivity {

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private CharSequence mTitle;
    /**
     * Labels currently bound to the drawer adapter: either "Inicio" plus the category names, or a
     * category name plus its channel names.
     */
    private String[] opcionesMenu;

    /**
     * A null channel id asks the list fragment for videos from every channel.
     */
    private String idCanal;
    /**
     * Sort key passed to the fragment; onCreateOptionsMenu and onOptionsItemSelected keep it to
     * one of "recent", "view", "comment" or "vote".
     */
    private String typeVideo = Variables.recent;
    /**
     * Age window in days as text ("90", "180", "360"), or "" for all videos; itemSelect maps it
     * back to a dialog row.
     */
    private String old = Variables.threemonth;
    /**
     * Set when the list should filter by query; cleared whenever a channel or "Inicio" is picked
     * from the drawer.
     */
    private boolean isSearch;
    private String query;
    private TextView textRefresh;
    private ProgressBar progress;

    /**
     * -1 means the drawer shows top-level categories; otherwise it is the index into categorias of
     * the category whose channels are shown.
     */
    private int positionCategoria = -1;
    private int positionCanal;

    /**
     * Filled by guardarStorage from the categories response; stays null until a response has been
     * parsed.
     */
    private Categoria[] categorias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initParams must run before any branch below, because both branches use progress and
        // textRefresh, which it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        initParams();
        if(networkConnected()) {
            // The category request and the first list load run side by side, so videos can appear
            // before the drawer is filled.
            InicioEducast inicioEducast = new InicioEducast();
            inicioEducast.execute();
            cargarVideos(idCanal, typeVideo, isSearch, query, old);
        }else{
            progress.setVisibility(View.GONE);
            textRefresh.setVisibility(View.VISIBLE);
            toastConnection();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // drawerLayout is null when the layout has no drawer, so every drawer call in this class
        // is guarded. Hiding actions while the drawer is open works because the toggle callbacks
        // invalidate the menu.
        if(drawerLayout != null) {
            boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
            menu.findItem(R.id.action_search).setVisible(!drawerOpen);
            menu.findItem(R.id.item_show).setVisible(!drawerOpen);
            menu.findItem(R.id.item_question).setVisible(!drawerOpen);
            menu.findItem(R.id.item_about).setVisible(!drawerOpen);
            menu.findItem(R.id.item_order).setVisible(!drawerOpen);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.index, menu);

        // The menu is inflated again after each invalidation, so the check mark is restored from
        // typeVideo rather than kept by the menu.
        if (typeVideo.equals(Variables.recent))
            menu.findItem(R.id.item_recent).setChecked(true);

        if (typeVideo.equals(Variables.view))
            menu.findItem(R.id.item_view).setChecked(true);

        if (typeVideo.equals(Variables.comment))
            menu.findItem(R.id.item_comment).setChecked(true);

        if (typeVideo.equals(Variables.vote))
            menu.findItem(R.id.item_vote).setChecked(true);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setQueryHint(getResources().getString(R.string.query_hint));

        searchView.setOnQueryTextListener( new   SearchView.OnQueryTextListener() {
            // Trimmed queries shorter than three characters only show a toast; for example "ab "
            // becomes "ab", length 2, and is rejected. Inside a category the user is asked where
            // to search; otherwise the search covers all channels.
            public boolean onQueryTextSubmit(String text ) {
                String s = text.trim();
                if(s.length()>=3) {
                    try {
                        searchView.clearFocus();
                        query = s;
                        if (positionCategoria >= 0) {
                            openOption();
                        } else {
                            idCanal = null;
                            isSearch = true;
                            cargarVideos(idCanal, typeVideo, isSearch, query, old);
                        }
                        // Clearing and iconifying collapses the search box after a submit, so the
                        // next search starts empty.
                        searchView.setQuery(null,false);
                        searchView.setIconified(true);
                        sendGoogleAnalytic( Variables.analyticSearch+"="+query );
                    }catch (Exception ex){
                        Log.e("ServicioRest","Error!", ex);
                    }
                }else{
                    toastSearch();
                }
                // Returning false tells SearchView the listener did not fully handle the submit,
                // so its default action may still run.
                return false;
            }
            public boolean onQueryTextChange( String newText ) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home/drawer icon tap; everything else falls through to the menu
        // switch.
        if(drawerLayout !=null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.item_recent:
                // Picking an unchecked sort item changes the subtitle and sort key, then reloads
                // with the current channel, search and age. Re-picking the checked item only keeps
                // it checked and does not reload.
                if (!item.isChecked()) {
                    item.setChecked(true);
                    getActionBar().setSubtitle(getResources().getString(R.string.recent));
                    typeVideo = Variables.recent;
                    cargarVideos(idCanal, typeVideo, isSearch, query, old);
                } else {
                    item.setChecked(true);
                }
                return true;
            case R.id.item_view:
                if (!item.isChecked()) {
                    item.setChecked(true);
                    getActionBar().setSubtitle(getResources().getString(R.string.view));
                    typeVideo = Variables.view;
                    cargarVideos(idCanal, typeVideo, isSearch, query, old);
                } else {
                    item.setChecked(true);
                }
                return true;
            case R.id.item_comment:
                if (!item.isChecked()) {
                    item.setChecked(true);
                    getActionBar().setSubtitle(getResources().getString(R.string.comment));
                    typeVideo = Variables.comment;
                    cargarVideos(idCanal, typeVideo, isSearch, query, old);
                } else {
                    item.setChecked(true);
                }
                return true;
            case R.id.item_vote:
                if (!item.isChecked()) {
                    item.setChecked(true);
                    getActionBar().setSubtitle(getResources().getString(R.string.vote));
                    typeVideo = Variables.vote;
                    cargarVideos(idCanal, typeVideo, isSearch, query, old);
                } else {
                    item.setChecked(true);
                }
                return true;
            // The age-window dialog reloads the list itself when a row is chosen.
            case R.id.item_show:
                openShow();
                return true;
            case R.id.item_question:
                final Dialog dialogQuestion = new Dialog(this);
                dialogQuestion.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogQuestion.setContentView(R.layout.dialog_questions);
                ImageView title_question = (ImageView) dialogQuestion.findViewById(R.id.question_close);
                title_question.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogQuestion.dismiss();
                    }
                });
                dialogQuestion.show();
                return true;
            case R.id.item_about:
                final Dialog dialogAcerca = new Dialog(this);
                dialogAcerca.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogAcerca.setContentView(R.layout.dialog_about);
                try {
                    // The version name comes from the installed package info. On
                    // NameNotFoundException the trace is printed and the dialog is still shown.
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    ImageView title = (ImageView) dialogAcerca.findViewById(R.id.about_close);
                    title.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialogAcerca.dismiss();
                        }
                    });
                    TextView ayuda_acerdadeversion = (TextView) dialogAcerca.findViewById(R.id.about_version);
                    ayuda_acerdadeversion.setText("Versión: " + pInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                dialogAcerca.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerLayout != null) {
            // Syncing after the restored state is applied makes the drawer indicator match whether
            // the drawer is open.
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerLayout != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Resets the filters to all channels, recent order and no search, then looks up the retry text
     * and spinner that later callbacks use.
     */
    public void initParams() {
        drawerLayout = (DrawerLayout) findViewById(R.id.indexVideo);
        drawerList = (ListView) findViewById(R.id.listaCategorias);
        drawerList.setDivider(new ColorDrawable(getResources().getColor(R.color.titulo_canal)));
        drawerList.setDividerHeight(1);
        idCanal = null;
        typeVideo = Variables.recent;
        isSearch = false;
        query = null;
        getActionBar().setSubtitle(getResources().getString(R.string.recent));
        mTitle = getTitle();
        initDrawerToggle();
        initTextRefresh();
        initProgress();
    }

    public void initDrawerToggle(){
        if(drawerLayout != null) {
            // Closing the drawer restores mTitle, which categoriaClick, canalClick and openOption
            // update. Both callbacks invalidate the menu so onPrepareOptionsMenu can show or hide
            // the actions.
            drawerToggle = new ActionBarDrawerToggle(
                    this,
                    drawerLayout,
                    R.drawable.ic_navigation_drawer,
                    R.string.menu_abierto,
                    R.string.menu_cerrado) {

                public void onDrawerClosed(View view) {
                    ActivityCompat.invalidateOptionsMenu(IndexActivity.this);
                    getActionBar().setTitle(mTitle);
                }

                public void onDrawerOpened(View drawerView) {
                    ActivityCompat.invalidateOptionsMenu(IndexActivity.this);
                }
            };
            drawerLayout.setDrawerListener(drawerToggle);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * The retry text repeats onCreate's connected path: it refetches categories and reloads the
     * list with the current filters.
     */
    public void initTextRefresh(){
        FrameLayout lista = (FrameLayout) findViewById(R.id.listaVideos);
        textRefresh = (TextView) lista.findViewById(R.id.refresh);
        textRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(networkConnected()) {
                    progress.setVisibility(View.VISIBLE);
                    textRefresh.setVisibility(View.GONE);
                    InicioEducast inicioEducast = new InicioEducast();
                    inicioEducast.execute();
                    cargarVideos(idCanal, typeVideo, isSearch, query, old);
                }else{
                    toastConnection();
                }
            }
        });
    }

    public void initProgress() {
        FrameLayout lista = (FrameLayout) findViewById(R.id.listaVideos);
        progress = (ProgressBar) lista.findViewById(R.id.progressLayout);
    }

    /**
     * Posts the form field "key" to the categories endpoint and returns the raw body. Any
     * exception is logged, and the empty starting string is returned instead.
     */
    private class InicioEducast extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String respStr = "";
            try {
                HttpClient httpClient = new DefaultHttpClient();

                HttpPost post = new HttpPost("http://media.example/mobile/categories");
                post.setHeader("User-Agent", Variables.userAgent);
                List<NameValuePair> datos = new ArrayList<NameValuePair>();
                datos.add(new BasicNameValuePair("key", Variables.key));
                post.setEntity(new UrlEncodedFormEntity(datos));
                HttpResponse resp = httpClient.execute(post);

                respStr = EntityUtils.toString(resp.getEntity());
            }
            catch (Exception ex) {
                Log.e("ServicioRest","Error!", ex);
            }
            return respStr;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            // Invalid results swap the spinner for the retry text. Valid JSON builds the drawer
            // only when its "categories" array is non-empty; an empty array leaves the drawer as
            // it was.
            if(isJSONValid(result))
            {
                try {
                    JSONObject respJSON = new JSONObject(result);
                    JSONArray datos = respJSON.getJSONArray("categories");
                    if(datos.length()>0) {
                        guardarCategorias(result);
                    }
                }catch (Exception ex){
                    Log.e("ServicioRest","Error!", ex);
                }
            }else{
                progress.setVisibility(View.GONE);
                textRefresh.setVisibility(View.VISIBLE);
                toastServer();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * The stored md5 is compared with the response's. When they differ, the fresh response is
     * parsed and stored; when they match, the stored category text is parsed instead. Because
     * cargarVideos clears the same preferences file, the stored md5 is often already gone at this
     * point. The drawer then opens on the top-level list.
     */
    public void guardarCategorias(String data){
        try {
            JSONObject respJSON = new JSONObject(data);
            SharedPreferences videoData = getSharedPreferences(Variables.localStorageName,Context.MODE_PRIVATE);
            String md5 = videoData.getString("md5","");

            // Changed checksum: store the fresh categories; unchanged: rebuild from the stored ones
            if(!(md5.equals(respJSON.getString("md5")))){
               guardarStorage(data);
            }else{
                String categoriaText = videoData.getString("categorias","");
                guardarStorage(categoriaText);
            }
            opcionesMenu = obtenerCategorias();
            MenuAdapter adaptador = new MenuAdapter(this, R.layout.menu_item, opcionesMenu, true);
            drawerList.setAdapter(adaptador);
            drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The title set here is replaced again inside categoriaClick, which sets its
                    // own title for both branches.
                    getActionBar().setTitle(opcionesMenu[position]);
                    categoriaClick(position);
                }
            });
        }catch (Exception ex){
            Log.e("ServicioRest","Error!", ex);
        }
    }

    /**
     * Builds categorias, each with its channel array, from the JSON "categories" list. It then
     * saves the raw text and its md5 for guardarCategorias to compare against. If parsing fails
     * partway, the error is logged, later slots stay null, and nothing is written to preferences.
     */
    public void guardarStorage(String data){
        try {
            JSONObject respJSON = new JSONObject(data);
            JSONArray datos = respJSON.getJSONArray("categories");
            categorias = new Categoria[datos.length()];
            for (int i = 0; i < datos.length(); i++) {
                JSONObject aux = datos.getJSONObject(i);
                Categoria temp = new Categoria(aux.getString("id"),aux.getString("name"));
                JSONArray canales = aux.getJSONArray("channels");
                Canal[] datos2 = new Canal[canales.length()];
                for (int j = 0; j < canales.length(); j++) {
                    JSONObject val = canales.getJSONObject(j);
                    Canal canal = new Canal(val.getString("id"),val.getString("name"));
                    datos2[j] = canal;
                }
                temp.setCanales(datos2);
                categorias[i] = temp;
            }
            SharedPreferences videoData = getSharedPreferences(Variables.localStorageName,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = videoData.edit();
            editor.putString("categorias",data);
            editor.putString("md5",respJSON.getString("md5"));
            // commit writes synchronously, so the values are on disk before the drawer is built.
            editor.commit();
        }catch (Exception ex){
            Log.e("ServicioRest","Error!", ex);
        }
    }

    /**
     * Row 0 is "Inicio" and row i is categorias[i-1]; for example, 3 categories give a 4-entry
     * array.
     */
    public String[] obtenerCategorias(){
        String[] opciones = new String[categorias.length+1];
        opciones[0]="Inicio";
        for(int i=1;i<categorias.length+1;i++){
            opciones[i]=categorias[i-1].getName();
        }
        return opciones;
    }

    /**
     * Row 0 repeats the category name as a header and row i is channel i-1 of that category;
     * canalClick relies on this layout.
     */
    public String[] obtenerCanales(int position){
        String[] opciones = new String[categorias[position].getCanales().length+1];
        opciones[0]=categorias[position].getName();
        for(int i=1;i<categorias[position].getCanales().length+1;i++){
            opciones[i]=categorias[position].getCanales()[i-1].getName();
        }
        return opciones;
    }

    /**
     * Row 0 resets to all channels and no search, and rebinds the category list. It reloads only
     * when the drawer was inside a category, so tapping "Inicio" from the top level does not
     * refetch. Another row, for example row 2, selects categorias[1] and shows its channels
     * without loading videos yet.
     */
    public void categoriaClick(int position){
        if(position==0){
            mTitle= getResources().getString(R.string.app_name);
            getActionBar().setTitle(mTitle);
            idCanal = null;
            isSearch = false;
            query = null;
            if(positionCategoria!=-1){
                cargarVideos(idCanal, typeVideo, isSearch, query, old);
            }
            positionCategoria=-1;
            positionCanal=0;
            opcionesMenu = obtenerCategorias();
            MenuAdapter adaptador = new MenuAdapter(this, R.layout.menu_item, opcionesMenu, true);
            drawerList.setAdapter(adaptador);
            drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position, long id){
                    categoriaClick(position);
                }
            });
            if(drawerLayout !=null) {
                drawerLayout.closeDrawer(drawerList);
            }
        }else{
            getActionBar().setTitle(getResources().getString(R.string.app_name));
            positionCategoria=position-1;
            // From here on, drawer clicks go to canalClick until row 0 of either list is chosen.
            opcionesMenu = obtenerCanales(positionCategoria);
            MenuAdapter adaptador = new MenuAdapter(this, R.layout.menu_item, opcionesMenu, false);
            drawerList.setAdapter(adaptador);
            drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position, long id){
                    canalClick(position);
                }
            });
        }
    }

    /**
     * Row 0 goes back to the category list but keeps positionCategoria, so a later "Inicio" tap
     * still reloads. Row i selects channel i-1 of the current category, updates title and filters,
     * reloads the list and sends the channel name to analytics.
     */
    public void canalClick(int position){
        if(position==0){
            getActionBar().setTitle(getResources().getString(R.string.app_name));
            opcionesMenu = obtenerCategorias();
            MenuAdapter adaptador = new MenuAdapter(this, R.layout.menu_item, opcionesMenu, true);
            drawerList.setAdapter(adaptador);
            drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position, long id){
                    categoriaClick(position);
                }
            });
        }else{
            positionCanal=position-1;
            mTitle = categorias[positionCategoria].getCanales()[positionCanal].getName();
            getActionBar().setTitle(mTitle);
            idCanal = categorias[positionCategoria].getCanales()[positionCanal].getId();
            isSearch = false;
            query = null;
            cargarVideos(idCanal, typeVideo, isSearch, query, old);
            sendGoogleAnalytic(Variables.analyticsChannel + "=" + categorias[positionCategoria].getCanales()[positionCanal].getName());
            if(drawerLayout !=null) {
                drawerLayout.closeDrawer(drawerList);
            }
        }
    }

    /**
     * Each call wipes the preferences file, shows the spinner and replaces the list container with
     * a fresh fragment built from the given filters, so no old list state survives a filter
     * change.
     */
    public void cargarVideos(String canal, String tipo, boolean search, String text, String show) {
        clearData();
        progress.setVisibility(View.VISIBLE);
        IndexAdapterFragment fragment = IndexAdapterFragment.newInstance(canal, tipo, search, text, show);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.listaVideos, fragment).commit();
        if (drawerLayout !=null) {
            drawerLayout.closeDrawer(drawerList);
        }
    }

    /**
     * Clears every entry in "EducastAndroid", including the "categorias" and "md5" values that
     * guardarStorage writes.
     */
    public void clearData() {
        SharedPreferences videoData = getSharedPreferences(Variables.localStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = videoData.edit();
        editor.clear();
        editor.commit();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Leaving the activity also drops the cached categories and checksum.
        clearData();
    }

    /**
     * The dialog opens on the row matching the current age window. Any row choice, even the one
     * already selected, sets old and reloads; for example, row 1 sets "180".
     */
    public void openShow() {
        final String initOld = old;
        final CharSequence[] items = {"Últimos 3 meses", "Últimos 6 meses", "Últimos 12 meses", "Todos"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int idItem = itemSelect(initOld);
        builder.setTitle("Mostrar:");

        builder.setSingleChoiceItems(items, idItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        old = Variables.threemonth;
                        cargarVideos(idCanal, typeVideo, isSearch, query, old);
                        break;
                    case 1:
                        old = Variables.sixmonth;
                        cargarVideos(idCanal, typeVideo, isSearch, query, old);
                        break;
                    case 2:
                        old = Variables.twelvemonth;
                        cargarVideos(idCanal, typeVideo, isSearch, query, old);
                        break;
                    case 3:
                        old = "";
                        cargarVideos(idCanal, typeVideo, isSearch, query, old);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        AlertDialog typeChannel = builder.create();
        typeChannel.show();
    }

    /**
     * Returns the dialog row for an age value; unrecognised values fall back to row 0, the 90-day
     * window.
     */
    public int itemSelect(String value){
        int item = 0;
        if(value.equals(Variables.threemonth)){
            item = 0;
        }else if(value.equals(Variables.sixmonth)){
            item = 1;
        }else if(value.equals(Variables.twelvemonth)){
            item = 2;
        }else if(value.equals("")){
            item = 3;
        }
        return item;
    }

    /**
     * isSearch is set before the choice. "All channels" clears idCanal and the title; "current
     * channel" keeps idCanal, which is still null if only a category was opened. Dismissing
     * without a choice reloads nothing.
     */
    public void openOption() {
        isSearch = true;
        final CharSequence[] items = {"Todos los canales", "Canal Actual"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Buscar en:");

        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        idCanal = null;
                        mTitle = getResources().getString(R.string.app_name);
                        getActionBar().setTitle(mTitle);
                        cargarVideos(idCanal, typeVideo, isSearch, query, old);
                        break;
                    case 1:
                        cargarVideos(idCanal, typeVideo, isSearch, query, old);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        AlertDialog typeChannel = builder.create();
        typeChannel.show();
    }

    public void toastSearch(){
        Toast toast = Toast.makeText(getApplicationContext(),
                "La busqueda debe tener mínimo tres caracteres", Toast.LENGTH_LONG);
        // Shown near the bottom, raised 100 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.show();
    }

    @Override
    public void onBackPressed() {
        // Inside a category, back returns to the top-level drawer and default list through
        // categoriaClick(0); at the top level it closes the activity.
        if(positionCategoria>=0){
            categoriaClick(0);
        }else{
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // activityStart here and activityStop in onStop must stay paired so the tracker sees each
        // visible session.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
