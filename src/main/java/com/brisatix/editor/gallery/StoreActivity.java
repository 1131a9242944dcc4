/*
 * Searches the Pixabay image service, lists the results and saves a chosen image. onCreate starts
 * a LoadingImages task for a fixed first query, and each submitted search replaces that task. The
 * task fetches two JSON pages off the main thread and hands the parsed ImageInfo list to
 * updateItems, which builds a fresh Adapter. A tap passes the item's URL through
 * OnImageClickListener to a new DownloadImage task, which writes a JPEG, records it through the
 * content resolver and dismisses the DownloadDialog opened by showDownloadDialog. TAG names both
 * the log lines and that dialog fragment, so showing and dismissing stay paired.
 */
package com.brisatix.editor.gallery;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brisatix.editor.DATABASE.ImagesContent;
import com.brisatix.editor.R;
import com.brisatix.editor.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that searches Pixabay for images, shows them in a one-column grid, and saves a tapped
 * image into the Brisatix picture folder and the app's image database.
 */
public class StoreActivity extends AppCompatActivity {
    /**
     * Visible while a search runs; updateItems hides it once results arrive, and each submit shows
     * it again.
     */
    private ProgressBar progressBar;
    private RecyclerView recycler;
    private View noInternet;
    /**
     * The most recent search task; each submit swaps in a new one, and onDestroy cancels whichever
     * one is held.
     */
    private LoadingImages loadingImages;
    /**
     * Serves as the log tag and as the fragment tag under which the download dialog is shown and
     * later looked up.
     */
    final static String TAG="StoreActivity.class";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.store_activity);

        recycler = findViewById(R.id.photos_online);
        SearchView searchView = findViewById(R.id.search_bar);
        progressBar = findViewById(R.id.progress);
        noInternet = findViewById(R.id.no_internet_layout);

        searchView.setQueryHint(getString(R.string.search));
        searchView.setIconified(false);
        // One span, so each result takes a full row.
        recycler.setLayoutManager(new GridLayoutManager(this,1));

        // The first search runs before the listener below is attached, so the submitting setQuery
        // on the next line only fills the box and does not reach onQueryTextSubmit to start a
        // second load.
        loadingImages = new LoadingImages();
        loadingImages.execute("Moon");
        searchView.setQuery("Moon", true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                StoreActivity.Adapter adapter = (Adapter) recycler.getAdapter();
                if(adapter != null){
                    // This is the same list the previous task returned and the adapter holds, so
                    // clearing it and notifying empties the grid at once while the new search
                    // runs.
                    adapter.getList().clear();
                    adapter.notifyDataSetChanged();
                }
                loadingImages.cancel(false);// soft cancel, the running task is not interrupted
                // AsyncTask's default executor is serial, so the new task starts only after the
                // previous one finishes; the cancelled one then skips onPostExecute, so its
                // results never replace these.
                loadingImages = new LoadingImages();
                loadingImages.execute(query);

                progressBar.setVisibility(View.VISIBLE);
                noInternet.setVisibility(View.GONE);
                // Returning false leaves SearchView to run its own default submit handling as
                // well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    /**
     * Called on the main thread from LoadingImages.onPostExecute; a new Adapter is built for each
     * result list rather than refilling the old one, and an empty list gives an empty grid.
     */
    public void updateItems(List<ImageInfo> imageInfoList) {
        progressBar.setVisibility(View.GONE);

        //adapter
        Adapter adapter = new Adapter(this, imageInfoList, new OnImageClickListener() {
            @Override
            public void onImageClick(String url) {
                // From API 23 the storage permission must be granted at run time; when it is
                // missing, this tap only asks for it with request code 1 and starts no download.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED) {
                        showDownloadDialog();
                        new DownloadImage().execute(url);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }

                } else{
                    showDownloadDialog();
                    new DownloadImage().execute(url);
                }
            }
        });
        recycler.setAdapter(adapter);
    }

    private void showDownloadDialog() {
        DialogFragment dialogFragment = new DownloadDialog();
        // Not cancellable, so back or an outside touch cannot close it; it goes away when
        // DownloadImage.onPostExecute dismisses it.
        dialogFragment.setCancelable(false);
        dialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Static and public so the fragment manager can recreate it on its own, for example after a
     * configuration change.
     */
    public static class DownloadDialog extends DialogFragment{
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());
            dialogBuilder.setTitle(getString(R.string.downloading)).setMessage(R.string.please_wait);

            return dialogBuilder.create();
        }
    }

    private class LoadingImages extends AsyncTask<String,Void,List<ImageInfo>>{ // (query, progress, result)
        @Override
        public List<ImageInfo> doInBackground(String... query) {
            final String API_KEY = "YOUR_PIXABAY_API_KEY";
            String encodedQuery;
            try {
                // Makes the query fit inside the URL, for example "blue sky" becomes "blue+sky";
                // UTF-8 is a charset every Java runtime must support, so the raw-query fallback is
                // not expected to run.
                encodedQuery = URLEncoder.encode(query[0], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                encodedQuery = query[0];
            }
            // The service's address is a setting, so that a run can point it at another server.
            String URL_STRING = System.getProperty("pixabay.api", "https://pixabay.com/api/")+"?key="+API_KEY+"&q="+encodedQuery+"&page=";
            URL url;
            List<ImageInfo> imageInfoList = new ArrayList<>();
            StringBuilder jsonResponse = new StringBuilder();

            // Two pages of up to 100 hits each, so at most 200 results are collected in one list.
            for(int i = 1 ; i <= 2; i++){
                // Cleared for each page so that a failed request leaves it empty instead of still
                // holding the previous page's text.
                jsonResponse.delete(0, jsonResponse.length());

                try {
                    url = new URL(URL_STRING+i+"&per_page=100");
                    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

                    // Connecting and each read wait at most 15 seconds.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setRequestMethod("GET");
                    connection.connect();

                    InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String line;
                    while( (line=bufferedReader.readLine()) != null)
                        jsonResponse.append(line);
                    bufferedReader.close();

                } catch (IOException e) {
                    // After a network error the buffer stays empty, the parse below throws
                    // JSONException on that empty text, and this page adds nothing, while the
                    // other page is still tried.
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse.toString());

                    JSONArray hits = jsonObject.getJSONArray("hits");

                    // Each hit must carry all five fields; a missing one throws and drops that hit
                    // and the rest of its page, while hits already added stay in the list.
                    for (int j = 0; j < hits.length(); j++) {
                        String webFormatURL = hits.getJSONObject(j).getString("webformatURL");
                        String largeImageURL = hits.getJSONObject(j).getString("largeImageURL");
                        int views = hits.getJSONObject(j).getInt("views");
                        int downloads = hits.getJSONObject(j).getInt("downloads");
                        int likes = hits.getJSONObject(j).getInt("likes");

                        imageInfoList.add(new ImageInfo(webFormatURL, largeImageURL, views, likes, downloads));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return imageInfoList;
        }

        @Override
        public void onPostExecute(List<ImageInfo> imageInfoList) {
            // Runs on the main thread only when the task was not cancelled.
            updateItems(imageInfoList);
        }
    }

    /**
     * Downloads one image, saves it under Pictures/Brisatix/Background, registers it in the app's
     * database and returns true only when the file was written.
     */
    private class DownloadImage extends AsyncTask<String,Void,Boolean>{
        @Override
        public Boolean doInBackground(String... largeImgURL) {
            // Stays null when the request or decoding fails, which later makes the method return
            // false without creating a file.
            Bitmap bitmap = null;
            try {
                HttpsURLConnection connection = (HttpsURLConnection) new URL(largeImgURL[0]).openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The timestamp forms the file name; createNewFile below refuses a name that already
            // exists, so a second save with the same stamp fails.
            final String imgDate = new SimpleDateFormat("yyyyMMdd_HHmmSSS", getResources().getConfiguration().locale).format(new Date());

            File root = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))+File.separator,"Brisatix");

            if(Utils.isExternalStorageWritable()){
                // mkdir makes only one level, so Brisatix must exist before Background can be
                // created inside it.
                if(!root.exists()){
                    if(root.mkdir()) {
                        Log.v(TAG, "Creating new directory successfully (Pic cut)");
                    }
                }
                File directory = new File(root+File.separator,"Background");
                File imgFile = new File(directory+File.separator,"Brisatix_"+imgDate+".JPG");

                if(!directory.exists()){
                    if(directory.mkdir())
                        Log.v(TAG, "Creating new directory Background successfully");
                }
                try {
                    // No bitmap, or a file that already exists, skips the write and ends in false.
                    if (bitmap != null && imgFile.createNewFile()) {
                        // Compress bitmap
                        FileOutputStream fo = new FileOutputStream(imgFile);
                        // JPEG at quality 100, the highest setting.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                        fo.flush();
                        fo.close();

                        // Adding image to the gallery
                        ContentValues values = new ContentValues();
                        values.put("img_name", imgFile.getName());
                        values.put("img_date", 0);
                        values.put("img_type", 2);
                        values.put("img_path", imgFile.getAbsolutePath());

                        //inserting pic to database using the content resolver
                        Uri uri = getContentResolver().insert(ImagesContent.CONTENT_URI, values);
                        // Observers are notified of the new row only when insert returned its Uri.
                        if(uri!=null) //we should check it (notifying)
                            getContentResolver().notifyChange(uri,null);
                        Utils.scanPicture(StoreActivity.this, imgFile);

                        return true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean resultStatus) {
            // Only the dialog found under TAG is dismissed, the same tag that showDownloadDialog
            // uses. The user may have left the screen, after its state was saved, meanwhile.
            if(resultStatus)
                Toast.makeText(getApplicationContext(), getString(R.string.download_success), Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getApplicationContext(),getString(R.string.failed_download),Toast.LENGTH_LONG).show();

            DialogFragment dialogFragment = (DialogFragment)getSupportFragmentManager().findFragmentByTag(TAG);
            if(dialogFragment != null)
                dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Holds the list by reference, so changes made through getList show up after a notify call.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.Holder>{
        private List<ImageInfo> list;
        private OnImageClickListener listener;
        private Context context;

        Adapter(Context context, List<ImageInfo> list, OnImageClickListener listener){
            this.context = context;
            this.list = list;
            this.listener = listener;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_store, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder,  final int position) {

            // Grid cells load the smaller webformat image; the larger one is fetched only when
            // downloading.
            Glide.with(context)
                    .asBitmap()
                    .load(list.get(position).getWebFormatURL()).into(holder.item);

            // Counts from 1000 up show as whole thousands plus the thousands string, truncated by
            // integer division: 1999 shows as 1 with that suffix, while 999 shows as 999.
            if(list.get(position).getDownloadsNum() >= 1000)
                holder.downloads.setText(String.valueOf(list.get(position).getDownloadsNum()/1000).concat(getResources().getString(R.string.thousands)));
            else
                holder.downloads.setText(String.valueOf(list.get(position).getDownloadsNum()));


            if(list.get(position).getLikesNum() >= 1000)
                holder.likes.setText(String.valueOf(list.get(position).getLikesNum()/1000).concat(getResources().getString(R.string.thousands)));
            else
                holder.likes.setText(String.valueOf(list.get(position).getLikesNum()));


            if(list.get(position).getViewsNum() >= 1000)
                holder.views.setText(String.valueOf(list.get(position).getViewsNum()/1000).concat(getResources().getString(R.string.thousands)));
            else
                holder.views.setText(String.valueOf(list.get(position).getViewsNum()));


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the item's getOrgImageURL value, which DownloadImage fetches and
                    // saves.
                    listener.onImageClick(list.get(position).getOrgImageURL());
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Returns the live list, not a copy; a caller that changes it must call a notify method,
         * as onQueryTextSubmit does.
         */
        List<ImageInfo> getList(){
            return list;
        }

        /**
         * Looks up the row's views once when it is created, so binding only sets their content.
         */
        class Holder extends RecyclerView.ViewHolder{
            Rectangle item;
            TextView views;
            TextView likes;
            TextView downloads;

            Holder(View itemView) {
                super(itemView);
                item = itemView.findViewById(R.id.container);
                views = itemView.findViewById(R.id.views);
                likes = itemView.findViewById(R.id.likes);
                downloads = itemView.findViewById(R.id.downloads);
            }
        }
    }

    interface OnImageClickListener{
        void onImageClick(String url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the search thread, and a cancelled task skips onPostExecute,
        // so updateItems is not called after the screen is gone.
        if(loadingImages != null)
            loadingImages.cancel(true);
    }
}
