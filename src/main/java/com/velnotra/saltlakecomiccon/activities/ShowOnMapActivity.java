/*
 * Shows an event map image, optionally with an orange marker drawn at a point passed in through
 * the intent. onCreate reads the marker coordinates and a map id, and onResume calls setUpImages,
 * so every resume reloads the view and shows its toast again. When the DataStore holds event maps,
 * a set map id loads only the matching map through new_target, and no map id puts every map into a
 * swipeable pager. With no event maps, it shows the DataStore's cached map image or downloads it
 * through target. addMapMarker builds a new bitmap from the map and the marker, reading
 * map_bitmap, selectedMap and the DataStore's mapImage.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.kr4.kr4lib.views.ExtendedViewPager;
import com.kr4.kr4lib.views.TouchImageView;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.adapters.PhotoGalleryPagerAdapter;
import com.velnotra.saltlakecomiccon.model.EventMaps;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.utils.Constants;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ShowOnMapActivity extends DetailViewActivity {
	protected TouchImageView imageView;
	protected HorizontalScrollView hsv;
	protected LinearLayout mainBody;
	/**
	 * Marker position in map pixels; starts as xMark/yMark and is scaled up when the map is wider
	 * than 1644 px.
	 */
	public float x_pos;
	public float y_pos;
	/**
	 * Factor applied to x, reused for y so both axes scale alike.
	 */
	public float ratio;
	/**
	 * Marker coordinates from the intent; a value of 0.001 or less on either axis means no marker
	 * is drawn.
	 */
	protected double xMark,yMark;
	protected String booth;
	protected String description;
	protected String map_id;
	/**
	 * When true, setUpImages returns at once and loads nothing.
	 */
	protected Boolean no_map = false;

	private static final int CONTENT_VIEW_ID = 10101010;

	private EventMaps eventMap;
	protected ExtendedViewPager viewPager;
	private EventMaps selectedMap;
	private String solo_image_url;
	/**
	 * Marker position copied here each time addMapMarker draws.
	 */
	private float zoom_x, zoom_y;
	
	protected ImageView img;
	protected LinearLayout mapScroll;
	/**
	 * Small "/tmp" map bitmap set by new_target; in the event-maps branch addMapMarker draws this,
	 * not the DataStore image, as the base.
	 */
	protected Bitmap map_bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_show_on_map);

		imageView = (TouchImageView) findViewById(R.id.mapTouchImageView);
		mainBody = (LinearLayout) findViewById(R.id.mainBody);
		
		// Missing extras default to 0, which the 0.001 checks treat as no marker.
		xMark = getIntent().getDoubleExtra("xMark", 0);
		yMark = getIntent().getDoubleExtra("yMark", 0);
		map_id = getIntent().getStringExtra("map_id");

		setupHeader("SHOW ON MAP");
	}

	@SuppressWarnings("deprecation")
    @Override
    public void onResume(){
	    super.onResume();
		setUpImages();
	}
	
	private void setUpImages() {
		if(no_map){
			return;
		}
	   
	    this.viewPager = (ExtendedViewPager)findViewById(R.id.view_pager);
	   
	    // Three paths: a map id picks one map, no map id fills the pager, and no event maps at all
	    // falls back to the single cached map image.
	    if (DataStore.getInstance(this).event_maps.size() > 0) {
	       
	        List<Map<String,String>> map_list = new ArrayList<Map<String,String>>();
	        List<String> mapFileNames = new ArrayList<String>();
	       
	        for(int i=0; i < DataStore.getInstance(this).event_maps.size(); i++){
	           
	            this.eventMap = DataStore.getInstance(this).event_maps.get(i);
	           
	            // With a map id the pager is hidden and the loop only acts on the map whose id
	            // matches.
	            if(this.map_id != null && !this.map_id.equals("")){
	                if(this.viewPager != null){
	                    this.viewPager.setVisibility(View.GONE);
	                }
	               
	                if(eventMap.id.equals(this.map_id)){
	                   
	                    // An empty name gives a header from the zero-based index, so the map at
	                    // index 2 is titled "Map 2".
	                    if("".equals(this.eventMap.name)){
	                        setupHeader("Map " + String.valueOf(i));
	                    }else{
	                        setupHeader(this.eventMap.name);
	                    }
	                    this.selectedMap = this.eventMap;
	                   
		               //Image View Max Size
	                    Display display  = getWindowManager().getDefaultDisplay();
	                    Point size = new Point();
	                    try {
	                        display.getRealSize(size);
	                    } catch (NoSuchMethodError e) {
	                        display.getSize(size);
	                    }
	                    
	                    int width = size.x;
	                    int height = size.y;
	                    
	                    // Kept for new_target.onBitmapFailed, which loads this larger version when
	                    // the small one fails.
	                    solo_image_url = Constants.BASE_IMAGE_URL +  "/media/big" + this.eventMap.file_name;
	                    
	                    imageView.setImageResource(R.drawable.loadingimage);
	                    
	                    // The Target is a field so it stays reachable while Picasso loads, and its
	                    // callback decides whether a marker is drawn.
	                    Picasso.with(this).load(Constants.BASE_IMAGE_URL + "/tmp" + this.eventMap.file_name).into(new_target);
	                   
	                    Toast.makeText(this, "Double tap or pinch to zoom. ", Toast.LENGTH_LONG).show();
	                }
	            }else{
	               
	                // Only the first map, the one the pager shows, sets the header and the toast.
	                if(i == 0 && "".equals(this.eventMap.name)){
	                    setupHeader("Map " + String.valueOf(i));
	                }else if(i == 0){
	                    setupHeader(this.eventMap.name);
	                }
	               
	                // Pager pages follow DataStore order, so page 0 is the map at index 0, which
	                // set the header.
	                mapFileNames.add(this.eventMap.file_name);
	               
	                // With 3 maps the toast reads "Map 1 of 3. Swipe to change >>"; with a single
	                // map it has no swipe hint.
	                if (i == 0 && DataStore.getInstance(this).event_maps.size() > 1) {
	                    Toast.makeText(this, "Map 1 of " + DataStore.getInstance(this).event_maps.size() + ". Swipe to change >>", Toast.LENGTH_LONG).show();
	                }else if(i == 0){
	                    Toast.makeText(this, "Map 1 of " + DataStore.getInstance(this).event_maps.size() + ".", Toast.LENGTH_LONG).show();
	                }
	            }
	       
	        }
	       
	        // Only filled when no map id was given, so the pager is only set up in that case.
	        if(mapFileNames.size() > 0){
	           
	            Log.i("STOP", "PHOTO GALLERY PAGE ADAPTERS: " + String.valueOf(mapFileNames.size()) );
	           
	            PhotoGalleryPagerAdapter adapter = new PhotoGalleryPagerAdapter(this, mapFileNames);
	            this.viewPager.setAdapter(adapter);
	            this.viewPager.setCurrentItem(0);
	        }
	    }else{
	       
	        if(this.viewPager != null){
	            this.viewPager.setVisibility(View.GONE);
	        }
	           
	        if(DataStore.getInstance(this).mapImage != null){
	            // A marker needs both coordinates above 0.001; otherwise the cached image is shown
	            // as it is.
	            if(xMark > 0.001 && yMark > 0.001){
	                addMapMarker();
	            }else{
	                imageView.setImageBitmap(DataStore.getInstance(this).mapImage);
	            }
	        }else{
	            // Nothing cached yet: target stores the download in the DataStore, so later
	            // resumes take the cached branch.
	            Picasso picasso = Picasso.with(getApplicationContext());
	            DataStore.getInstance(this);
	            picasso.load(Constants.serverURL("https://register.eventtickets.example/mobileApp/loadMap/" + DataStore.getCurrentEventID())).into(target);
	        }
	        setupHeader("SHOW ON MAP");
	       
	        Toast.makeText(this, "Double tap or pinch to zoom. ", Toast.LENGTH_LONG).show();
		   
	    }
	   
	}
	
	/**
	 * Loads the small "/tmp" version of the requested map. On success it stores the bitmap and
	 * draws the marker, if one is given; on failure it loads the "/media/big" version straight into the image view,
	 * without a marker.
	 */
	private Target new_target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Log.i("STOP", "NEW TARGET COMPLETE");
            
            // Final copy so the Runnable below can read the bitmap.
            final Bitmap new_bitmap = bitmap;
            
            ShowOnMapActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if(new_bitmap != null){
                    	// Stored before addMapMarker, which draws map_bitmap as its base.
                    	map_bitmap = new_bitmap;
                        imageView.setImageBitmap(new_bitmap);
                        if(xMark > 0.001 && yMark > 0.001){
                            addMapMarker();
                        }
                    }
                }
            });
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.i("STOP", "NEW TARGET FAILED");
            // Fallback loads the big image straight into the view, so no marker is drawn on this
            // path.
            Picasso.with(ShowOnMapActivity.this.getApplicationContext()).load(solo_image_url).into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ShowOnMapActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                }
                @Override
                public void onError() {
                    Log.i("STOP", "FAILED TO LOAD IMAGE");
                    // Both loads failed: show the download-fail drawable centered at its own size.
                    imageView.setImageResource(R.drawable.downloadfail);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                }
            });
            
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.i("STOP", "NEW TARGET LOAD");
        }
    };


	/**************************************
	/* Image download helper target objects
	 **************************************/
	private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // UI work runs on the UI thread; the bitmap is cached first, then shown with or
            // without a marker.
            ShowOnMapActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if(bitmap != null){
                        Log.i("STOP", "LOADED MAP IMAGE");
                       
                        // Cached before the check below because addMapMarker and setMapBitmap both
                        // read the DataStore's mapImage.
                        DataStore.getInstance(getApplicationContext()).setMapImage(bitmap, getApplicationContext());
                       
                        if(DataStore.getInstance(ShowOnMapActivity.this).mapImage != null){
                            if(xMark > 0.001 && yMark > 0.001){
                                addMapMarker();
                            }else{
                                setMapBitmap();
                            }
                        }
                    }
                    else{
                        Log.i("STOP", "BITMAP VALUE NULL");
                    }
                }
            });
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.i("STOP", "FAILED TO LOAD IMAGE");
            imageView.setImageResource(R.drawable.downloadfail);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
           
        }
    };
    
    /**
     * Only caches the loaded bitmap in the DataStore and leaves the views alone; failures are
     * ignored.
     */
    private Target multi_target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            ShowOnMapActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if(bitmap != null){
                        DataStore.getInstance(getApplicationContext()).setMapImage(bitmap, getApplicationContext());
                    }
                    else{
                        Log.i("STOP", "BITMAP VALUE NULL");
                    }
                }
            });
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
           
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
           
        }
    };
	
	/**
	 * Decodes the marker drawable, draws the map and then the marker onto a new RGB_565 bitmap,
	 * and shows the result in imageView.
	 */
	private void addMapMarker() {
	   
	    // Heap limit in MB: below 32 gives level -1, exactly 32 gives 0, and above 32 gives 1; for
	    // example 64 MB gives 1.
	    double available_memory_mb = (Runtime.getRuntime().maxMemory()/1048576);
	    int level = -1;
	    if (available_memory_mb < 32) {
	        level = -1;
	    } else if (available_memory_mb == 32) {
	        level = 0;
	    } else {
	        level = 1;
	    }
	   
	    Bitmap src_bitmap = DataStore.getInstance(this).mapImage;
	   
	    // Event maps present: size comes from selectedMap when set and the base is map_bitmap;
	    // otherwise the cached DataStore image supplies both.
	    if (DataStore.getInstance(this).event_maps.size() > 0) {
	        if(imageView != null){
	            Log.i("NOT NULL", "IMAGE VIEW NOT NULL");
	           
	            this.x_pos = (float)xMark;
	            this.y_pos = (float)yMark;
	           
	            float map_width;
	            float map_height;
	           
	            if(this.selectedMap != null){
	                map_width = (float) this.selectedMap.width;
	                map_height = (float) this.selectedMap.height;
	            }else{
	                map_width = src_bitmap.getWidth();
	                map_height = src_bitmap.getHeight();
	            }
	           
	            float x = this.x_pos;
	            float y = this.y_pos;
	           
	            float min_width = 1644;
	           
	            // Marker coordinates refer to a map 1644 px wide; scale them up for wider maps
	            if(map_width > min_width){
	                // For a map 3288 px wide, scale_x is 2, so a mark at (100, 50) becomes (200,
	                // 100); ratio is 2 and keeps y in step with x.
	                float scale_x = map_width / min_width;
	               
	                x = x * scale_x;
	               
	                this.ratio = x / this.x_pos;
	                y = y * this.ratio;
	               
	                this.x_pos = x;
	                this.y_pos = y;
	            }
	           
	              BitmapFactory.Options options = new BitmapFactory.Options();
	           
	              Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_orange, options);
	             
	              try {
	                  // RGB_565 takes 2 bytes per pixel, half of ARGB_8888, so large maps need
	                  // less memory.
	                  Bitmap output = Bitmap.createBitmap((int)this.selectedMap.width, (int)this.selectedMap.height,
	                  Bitmap.Config.RGB_565);
	                 
	                  this.zoom_x = this.x_pos;
	                  this.zoom_y = this.y_pos;
	                 
	                  Canvas canvas = new Canvas(output);
	                 
	                  canvas.drawBitmap(this.map_bitmap, 0, 0, null);
	                  // The marker's top-left corner sits 25 px left of and 80 px above the point;
	                  // for (200, 100) it is drawn at (175, 20).
	                  canvas.drawBitmap(bmp, (int) this.x_pos -25, (int) this.y_pos-80, null);
	                 
	                  // Once drawn, the marker's pixels live in output, so the decoded marker is
	                  // released at once.
	                  bmp.recycle();
	                 
	                  imageView.setImageDrawable(new BitmapDrawable(getResources(), output));
	                 
	                  Log.i("MAP DIMENSIONS", "X:" + this.selectedMap.width + " - Y:" + this.selectedMap.height);
	              } catch (OutOfMemoryError e) {
	                  // Not enough memory for the combined bitmap, so the map view is hidden.
	                  imageView.setVisibility(View.GONE);
	              }
	           
	        }else{
	            // No image view yet: retry on a Timer thread after 500 ms.
	            Timer timer = new Timer();
	            TimerTask myTask = new TimerTask() {
	                public void run() {
	                    ShowOnMapActivity.this.addMapMarker();
	                }
	            };
	            timer.schedule(myTask, 500);
	        }
	       
	    }else{
	        // No cached image to draw on, so the view is hidden.
	        if(src_bitmap == null){
	            imageView.setVisibility(View.GONE);
	        }else{
	            this.x_pos = (float)xMark;
               this.y_pos = (float)yMark;
               
               float map_width;
               float map_height;
               
               float x = this.x_pos;
               float y = this.y_pos;
               
               map_width = src_bitmap.getWidth();
               map_height = src_bitmap.getHeight();
               
               float min_width = 1644;
               if(map_width > min_width){
                   float scale_x = map_width / min_width;
                  
                   x = x * scale_x;
                  
                   this.ratio = x / this.x_pos;
                   y = y * this.ratio;
                  
                   this.x_pos = x;
                   this.y_pos = y;
               }
              
                 BitmapFactory.Options options = new BitmapFactory.Options();
              
                 Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_orange, options);
               
                // Here the output matches the cached image's own size.
                Bitmap output = Bitmap.createBitmap((int) map_width, (int) map_height,
                Bitmap.Config.RGB_565);
               
                this.zoom_x = this.x_pos;
                this.zoom_y = this.y_pos;
               
                Canvas canvas = new Canvas(output);
               
                canvas.drawBitmap(src_bitmap, 0, 0, null);
                canvas.drawBitmap(bmp, (int) this.x_pos - 25, (int) this.y_pos - 80, null);
               
                bmp.recycle();
               
                imageView.setImageDrawable(new BitmapDrawable(getResources(), output));
               
                Log.i("MAP DIMENSIONS 2 ", "X:" + map_width + " - Y:" + map_height);
	        }
	    }
	   
        Timer timer = new Timer();
        TimerTask myTask = new TimerTask() {
            @Override
            public void run() {
            }
        };
        timer.schedule(myTask, 200);

	}

	@Override
	public void backClicked() {
		// Back simply closes this screen.
		finish();
	}

	/**
	 * Shows the cached DataStore map image with no marker.
	 */
	public void setMapBitmap() {
		imageView.setImageBitmap(DataStore.getInstance(this).mapImage);
	}

	@Override
	public String getTrackingName() {
		return "MapActivity";
	}

}
