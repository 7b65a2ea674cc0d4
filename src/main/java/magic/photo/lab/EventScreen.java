/*
 * Runs the home screen of a photo editor, with buttons to pick a gallery image, take a camera
 * photo, open saved images, share the app or rate it, plus two tiles that promote other apps. A
 * picked or captured image goes from onActivityResult to openSelectedImage, which works out a file
 * path, reads the EXIF rotation and opens the editor with both. In onCreate, every view and text
 * size is scaled from the screen size stored in DisplayConfig, against a 720x1280 reference. When
 * a network is connected, a background task posts the package name to a URL decrypted from an
 * asset. If that succeeds, it replaces the tiles' names, store packages and logos. Pressing back
 * shows an exit dialog that is built on first use.
 */
package magic.photo.lab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.repix.android.RepixActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import magic.photo.lab.network.HttpRequester;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One onClick handles every button on the screen by comparing the clicked view with the stored
 * fields. The exit dialog's buttons use their own anonymous listeners instead.
 */
public class EventScreen extends Activity implements OnClickListener
{
    /**
     * The constructor sets the two request codes to 100 and 200. onActivityResult compares against
     * them to tell a camera result from a gallery result.
     */
    private final int requestCameraCode;
    private final int requestGalleryCode;

    /**
     * Holds the base text set in the constructor. onCreate appends the store link, so each new
     * instance of the screen builds the full message once.
     */
    String shareMessage;
    FrameLayout topFrame;
    TextView title, titleDesc;
    LinearLayout bottomLinear, firstRow, secondRow, galleryButton, cameraButton, savedButton, shareButton, rateButton;
    ImageView galleryIcon, cameraIcon, savedIcon, shareIcon, rateIcon;
    TextView galleryText, cameraText, savedText, shareText, rateText;
    ImageView dividerHoriz1, dividerHoriz2, dividerHoriz3, dividerVert1;
    TextView downloadTitle;
    LinearLayout valentineFrame, valentineGif, valentineLetter;
    TextView valentineGifText, valentineLetterText;
    ImageView valentineGifIcon, valentineLetterIcon;
    /**
     * This is a shared singleton. onCreate writes the measured screen size into it, and all later
     * scaling in this class reads that size back.
     */
    DisplayConfig displayConfig = DisplayConfig.getInstance();
    /**
     * The camera click sets this before the capture starts, and a gallery result sets it from the
     * returned intent. openSelectedImage reads it, and onSaveInstanceState keeps it across
     * recreation.
     */
    private Uri selectedImageUri;
    /**
     * In all three arrays, index 0 feeds the first promo tile (valentineGif) and index 1 feeds the
     * second (valentineLetter). appNames and logoUrls stay null until AppListTask succeeds and
     * replaces all three arrays together.
     */
    String[] packageNames = new String[2];
    String[] logoUrls = new String[2];
    String[] appNames = new String[2];
    TextView exitRateText;
    /**
     * The dialog is built on the first back press and reused after that. Its rate text and
     * animation are kept in the fields next to it.
     */
    Dialog exitDialog;
    Animation scaleAnimation;
    /**
     * This is the input to readAsset. Each caller sets it just before the call, so its value is
     * whichever asset was asked for last.
     */
    public String assetName;
    HttpRequester requester;

    public EventScreen()
    {
        this.requestCameraCode = 100;
        this.requestGalleryCode = 200;
        this.shareMessage = "Hey, Edit your photo instantly with this Awesome powerful Magic Photo Lab Effect App. Download from here\n";
        this.requester = new HttpRequester();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event);

        // A screen recreated while the camera was open gets back the URI that the camera writes to.
        if(savedInstanceState != null)
            selectedImageUri = savedInstanceState.getParcelable("selectedImageUri");

        // Keeps the display awake for as long as this screen's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Context context = getApplicationContext();
        // Any exception while creating or loading the interstitial is swallowed, so a failure in
        // the ad library never stops the screen from setting up.
        try
        {
            //Interstitial
            final InterstitialAd interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.interstitial_id_fb));
            interstitialAd.setAdListener(new InterstitialAdListener()
	    {
		@Override
		public final void onLoggingImpression(Ad ad)
		{}
		@Override
	    public final void onError(Ad ad, AdError error)
	    {}
		@Override
		public final void onAdLoaded(Ad ad)
		{
	             // Shows the ad as soon as it has loaded. The ad therefore appears over this
	             // screen each time onCreate runs and the load succeeds.
	             interstitialAd.show();
        	}
		@Override
	    public final void onAdClicked(Ad ad)
	    {}
		@Override
		public final void onInterstitialDisplayed(Ad ad)
		{}
		@Override
		public final void onInterstitialDismissed(Ad ad)
		{}
	    });
	    interstitialAd.loadAd();
        }
        catch(Exception e)
        {}

        // init comes before load, and the measured screen size is written after load(). The values
        // measured just below are the ones all the scaling uses.
        displayConfig.init(getApplicationContext());
        displayConfig.load();

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        displayConfig.screenHeight = outMetrics.heightPixels;
        displayConfig.screenWidth = outMetrics.widthPixels;

        // Adds the store web link for this app's own package. The share button sends the result.
        shareMessage += "\nhttp://play.google.com/store/apps/details?id="+this.getPackageName();

        topFrame = (FrameLayout) findViewById(R.id.top_frame);
        title = (TextView) findViewById(R.id.title);
        titleDesc = (TextView) findViewById(R.id.title_desc);
        bottomLinear = (LinearLayout) findViewById(R.id.bottom_linear);

        firstRow = (LinearLayout) findViewById(R.id.linear1);
        secondRow = (LinearLayout) findViewById(R.id.linear2);

        galleryButton = (LinearLayout) findViewById(R.id.gallery_btn);
        galleryIcon = (ImageView) findViewById(R.id.gallery_icon);
        galleryText = (TextView) findViewById(R.id.gallery_text);

        cameraButton = (LinearLayout) findViewById(R.id.camera_btn);
        cameraIcon = (ImageView) findViewById(R.id.camera_icon);
        cameraText = (TextView) findViewById(R.id.camera_text);

        savedButton = (LinearLayout) findViewById(R.id.saved_btn);
        savedIcon = (ImageView) findViewById(R.id.saved_icon);
        savedText = (TextView) findViewById(R.id.saved_text);

        shareButton = (LinearLayout) findViewById(R.id.share_btn);
        shareIcon = (ImageView) findViewById(R.id.share_icon);
        shareText = (TextView) findViewById(R.id.share_text);

        rateButton = (LinearLayout) findViewById(R.id.rate_btn);
        rateIcon = (ImageView) findViewById(R.id.rate_icon);
        rateText = (TextView) findViewById(R.id.rate_text);

        dividerHoriz1 = (ImageView) findViewById(R.id.hori1);
        dividerHoriz2 = (ImageView) findViewById(R.id.hori2);
        dividerHoriz3 = (ImageView) findViewById(R.id.hori3);
        dividerVert1 = (ImageView) findViewById(R.id.verti1);

        downloadTitle = (TextView) findViewById(R.id.download_title);

        valentineFrame = (LinearLayout) findViewById(R.id.valentine_frame);
        valentineGif = (LinearLayout) findViewById(R.id.valentine_gif);
        valentineLetter = (LinearLayout) findViewById(R.id.valentine_letter);
        valentineGifText = (TextView) findViewById(R.id.valentine_gif_text);
        valentineGifIcon = (ImageView) findViewById(R.id.valentine_gif_icon);
        valentineLetterText = (TextView) findViewById(R.id.valentine_letter_text);
        valentineLetterIcon = (ImageView) findViewById(R.id.valentine_letter_icon);

        // The bottom panel takes 1/2.5 of the screen height, truncated to an int. For example,
        // 1280 px gives 512 px.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (displayConfig.screenHeight / 2.5));
        bottomLinear.setLayoutParams(linearParams);

        // The icon side is screenHeight/16, so 1280 px gives 80 px and 1920 px gives 120 px.
        int iconSize = displayConfig.screenHeight / 16;
        linearParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        // Scales 5 px at the 1280 reference by integer division. For example, 1920 gives 9600/1280
        // = 7.5, which truncates to 7.
        linearParams.bottomMargin = ((5 * displayConfig.screenHeight) / 1280);
        galleryIcon.setLayoutParams(linearParams);
        cameraIcon.setLayoutParams(linearParams);
        savedIcon.setLayoutParams(linearParams);
        shareIcon.setLayoutParams(linearParams);
        rateIcon.setLayoutParams(linearParams);

        // The line thickness is 3 px at 1280 and 4 px at 1920 (5760/1280 = 4.5, truncated). The
        // dividerHoriz views get it as their width with full height, and dividerVert1 gets it as
        // its height with full width.
        int dividerThickness = 3 * displayConfig.screenHeight / 1280;
        linearParams = new LinearLayout.LayoutParams(dividerThickness, LayoutParams.MATCH_PARENT);
        dividerHoriz1.setLayoutParams(linearParams);
        dividerHoriz2.setLayoutParams(linearParams);
        dividerHoriz3.setLayoutParams(linearParams);

        linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerThickness);
        dividerVert1.setLayoutParams(linearParams);

        // These edit each view's existing params object in place without calling setLayoutParams.
        // Because this runs in onCreate, before the first layout pass, the new values are used
        // when the views are first laid out.
        linearParams = (LinearLayout.LayoutParams) valentineFrame.getLayoutParams();
        int margins = ((5 * displayConfig.screenHeight) / 1280);
        linearParams.rightMargin = margins;
        linearParams.leftMargin = margins;
        linearParams.bottomMargin = margins;

        linearParams = (LinearLayout.LayoutParams) valentineLetter.getLayoutParams();
        margins = ((8 * displayConfig.screenHeight) / 1280);
        linearParams.leftMargin = margins;

        linearParams = (LinearLayout.LayoutParams) valentineGifIcon.getLayoutParams();
        // The promo icons are 100 px square at 1280 px height, for example 150 px at 1920.
        iconSize = ((100 * displayConfig.screenHeight) / 1280);
        linearParams.height = iconSize;
        linearParams.width = iconSize;
        linearParams.topMargin = ((8 * displayConfig.screenHeight) / 1280);

        linearParams = (LinearLayout.LayoutParams) valentineLetterIcon.getLayoutParams();
        iconSize = ((100 * displayConfig.screenHeight) / 1280);
        linearParams.height = iconSize;
        linearParams.width = iconSize;
        linearParams.topMargin = ((8 * displayConfig.screenHeight) / 1280);

        linearParams = (LinearLayout.LayoutParams) valentineGifText.getLayoutParams();
        margins = ((2 * displayConfig.screenHeight) / 1280);
        linearParams.topMargin = margins;
        linearParams.bottomMargin = margins;

        linearParams = (LinearLayout.LayoutParams) valentineLetterText.getLayoutParams();
        margins = ((2 * displayConfig.screenHeight) / 1280);
        linearParams.topMargin = margins;
        linearParams.bottomMargin = margins;

        // Text sizes are in raw pixels, scaled from width against 720. For example, 25 at 720
        // becomes 1080*25/720 = 37.5, which truncates to 37 px.
        galleryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.screenWidth * 25 / 720);
        cameraText.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.screenWidth * 25 / 720);
        savedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.screenWidth * 25 / 720);
        shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.screenWidth * 25 / 720);
        rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.screenWidth * 25 / 720);

        galleryButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        savedButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);

        // The two promo tiles share the same dispatcher. They open store pages for packageNames[0]
        // and packageNames[1].
        valentineGif.setOnClickListener(this);
        valentineLetter.setOnClickListener(this);

        valentineGifText.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.screenWidth * 28 / 720);
        valentineLetterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.screenWidth * 28 / 720);

        downloadTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.screenWidth * 20 / 720);
        downloadTitle.setPadding(0, (5 * displayConfig.screenHeight) / 1280, 0, (5 * displayConfig.screenHeight) / 1280);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.screenWidth * 40 / 720);

        titleDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.screenWidth * 25 / 720);

        // These built-in texts and icons stay on screen when the device is offline or when
        // AppListTask fails.
        downloadTitle.setText("Download our Awesome apps");

        valentineGifText.setText("Monster Land -\nZombie Video, GIF, Photo Editor");

        valentineLetterText.setText("Cartoon Camera\nLive Effect");

        valentineGifIcon.setBackgroundResource(R.drawable.icon_monster);
        valentineLetterIcon.setBackgroundResource(R.drawable.icon_carton_camera);

        // The default store packages for the tiles. Only a successful AppListTask replaces them.
        packageNames[0] = "photo.pip.camera";
        packageNames[1] = "warp.photo.face";

        // only fetch the promoted app list when mobile data or wifi is connected
        boolean isConnected = false;
        // && binds tighter than ||, so the check passes when the mobile network exists and is
        // connected, or when wifi exists and is connected.
        Context connectivityContext = getApplicationContext();
        if(connectivityContext != null)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) connectivityContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                    && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                    || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                    && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)
                isConnected = true;
        }

        // The task is started with no arguments. It reports through its success flag and the outer
        // arrays, not through its result.
        if(isConnected)
        	new AppListTask().execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the pending camera URI so a recreated screen can still find the capture target in
        // onActivityResult.
        outState.putParcelable("selectedImageUri", selectedImageUri);
    }

    /**
     * Reads the asset named by assetName as UTF-8 text. It sizes the buffer from available() and
     * fills it with one read call. An IOException is logged and gives an empty string.
     */
    public final String readAsset(Context context){

        String assetResponse;

        try {
            InputStream input = context.getAssets().open(assetName);

            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            input.close();

            assetResponse = new String(buffer, "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
            assetResponse = "";
        }

        return assetResponse;
    }

    /**
     * A raw AsyncTask. doInBackground runs off the main thread, and onPostExecute runs on the main
     * thread after it, which is where the views are updated.
     */
    private final class AppListTask extends AsyncTask 
    {
    	boolean success;
    	
    	private AppListTask()
    	{
    		// Stays false unless requestAppList has parsed both entries and replaced the outer
    		// arrays.
    		this.success = false;
    	}
    	
    	@Override
    	protected final Object doInBackground(Object... object)
    	{
    		// This always returns null. The outcome reaches onPostExecute only through success.
    		return requestAppList();
    	}

    	@Override
    	protected final void onPostExecute(Object result)
    	{
    		super.onPostExecute(result);

            // If the request failed, the tiles keep the defaults set in onCreate.
            if(success)
	    		try
	    		{
	    			valentineGifText.setText(appNames[0]);
	    			valentineLetterText.setText(appNames[1]);

	    			// Switches the asset to the one whose decrypted text is a base prefix. Each
	    			// logo path is appended to that prefix, and each Picasso call reads and
	    			// decrypts the asset again.
	    			assetName = "array2.json";
	    			// fit() scales the image to the icon's measured size. If the load fails, the
	    			// icon gets a white background instead.
	    			Picasso.with(getApplicationContext()).load(decrypt(readAsset(getApplicationContext()))+logoUrls[0]).fit().into(valentineGifIcon, new Callback() {

                        @Override
                        public final void onSuccess() {}

                        @Override
                        public final void onError() {
                            valentineGifIcon.setBackgroundColor(Color.WHITE);
                        }
                    });
		    		Picasso.with(getApplicationContext()).load(decrypt(readAsset(getApplicationContext()))+logoUrls[1]).fit().into(valentineLetterIcon, new Callback() {

                        @Override
                        public final void onSuccess() {}

                        @Override
                        public final void onError() {
                            valentineLetterIcon.setBackgroundColor(Color.WHITE);
                        }
                    });
	    		}
	    		catch(Exception ex){}
    	}

    	/**
    	 * Posts a single form field, app = this package name, to the URL decrypted from the first
    	 * asset. It parses the reply only if the reply text contains "data" somewhere.
    	 */
    	private String requestAppList()
    	{
    		try
        	{
        		List nameValuePairs = new ArrayList();
                nameValuePairs.add(new BasicNameValuePair("app", getPackageName()));
                assetName = "array1.json";
                // This network call runs on the background thread of the task. Any exception from
                // it, or from the parsing below, is logged and leaves success false.
                String response = requester.request(decrypt(readAsset(getApplicationContext())), "POST", nameValuePairs);
                // Both entries are read into new arrays first, so a response missing an entry or a
                // field throws before any shared array changes.
                if(response.contains("data"))
                {
                	String[] appNames = new String[2], packageNames = new String[2], logoUrls = new String[2];
                	// Each field parses the whole response again. A reply that contains "data" but
                	// is not an object with a "data" array of at least two entries throws a
                	// JSONException here.
                	appNames[0] = (new JSONObject(response)).getJSONArray("data").getJSONObject(0).getString("name");
                	packageNames[0] = (new JSONObject(response)).getJSONArray("data").getJSONObject(0).getString("package");
                	logoUrls[0] = (new JSONObject(response)).getJSONArray("data").getJSONObject(0).getString("logo");
                	
                	appNames[1] = (new JSONObject(response)).getJSONArray("data").getJSONObject(1).getString("name");
                	packageNames[1] = (new JSONObject(response)).getJSONArray("data").getJSONObject(1).getString("package");
                	logoUrls[1] = (new JSONObject(response)).getJSONArray("data").getJSONObject(1).getString("logo");
                	
                	// The local arrays hide the fields of the same names, so EventScreen.this is
                	// needed to swap in the new arrays.
                	EventScreen.this.appNames = appNames;
                	EventScreen.this.packageNames = packageNames;
                	EventScreen.this.logoUrls = logoUrls;
                	success = true;
                }
        	}
        	catch(Exception ex)
        	{
        		ex.printStackTrace();
        	}
        	return null;
    	}
    }
    
    /**
     * Turns a hex string into bytes and decrypts them with AES. The 128-bit key comes from a
     * KeyGenerator driven by a SHA1PRNG from the "Crypto" provider, seeded with fixed bytes. Any
     * exception, including a missing provider or algorithm or bad hex, is logged and gives an
     * empty string.
     */
    public static String decrypt(String v)
    {
		try
		{
			String key = "YourSecKey";
			byte[] bytekey = key.getBytes();
		    KeyGenerator kgen = KeyGenerator.getInstance("AES");
	        
		    SecureRandom secure = SecureRandom.getInstance("SHA1PRNG", "Crypto");
			// The random source is seeded before kgen uses it, so the key is drawn from this
			// seeded generator.
			secure.setSeed(bytekey);
	        
			kgen.init(128, secure);
			SecretKey skey = kgen.generateKey();
		    byte[] raw = skey.getEncoded();
	        
		    // Two hex characters make one byte, and an odd final character is ignored. For
		    // example, "0aff" gives l = 2 and the bytes 0x0a and (byte)255 = -1.
		    int l = v.length()/2;
		    byte[] value = new byte[l];
		    for(int i=0;i<l;i++)
		    {
		    	value[i] = Integer.valueOf(v.substring(i*2, (i*2)+2), 16).byteValue();
		    }
	    	
	    	SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			// With plain "AES", the provider's default mode and padding are used.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			
			byte[] decrypted = cipher.doFinal(value);
			// Builds the text from the decrypted bytes with the platform default charset.
			return new String(decrypted);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
    }
    
    @Override
    public void onClick(View view)
    {
        if(view == galleryButton)
        {
            final String sdCardStatus = Environment.getExternalStorageState();
            // The gallery picker opens only when external storage reports MEDIA_MOUNTED. In any
            // other state the tap does nothing.
            if(sdCardStatus.equals(Environment.MEDIA_MOUNTED) && !sdCardStatus.equals(Environment.MEDIA_CHECKING))
            {
                // Any app that can return an image can answer. Its result comes back under
                // requestGalleryCode, with the chosen URI in the intent data.
                Intent getImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getImageIntent.setType("image/*");
                startActivityForResult(getImageIntent, requestGalleryCode);
            }
        }
        else if(view == cameraButton)
        {
            // Inserts an empty MediaStore row so the camera writes into it through EXTRA_OUTPUT.
            // The URI is kept in the field because the camera result carries no image URI, and the
            // row is deleted again when the capture is cancelled.
            ContentValues values = new ContentValues();
            // Title and description metadata for the placeholder row the camera fills.
            values.put(MediaStore.Images.Media.TITLE, "Pic Art");
            values.put(MediaStore.Images.Media.DESCRIPTION, "Nova Frame Works");
            this.selectedImageUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.selectedImageUri);
            startActivityForResult(cameraIntent, requestCameraCode);
        }
        else if(view == savedButton)
        {
            // Opens the screen for saved images, with no extras.
            startActivity(new Intent(getApplicationContext(), MyGallery.class));
        }
        else if(view == shareButton)
        {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            try
            {
                // If no app can handle text/plain sharing, a toast is shown instead.
                startActivity(Intent.createChooser(sendIntent, "Share App by..."));
            }
            catch(ActivityNotFoundException e)
            {
                Toast.makeText(getApplicationContext(), "No Application can found", Toast.LENGTH_SHORT).show();
            }
        }
        else if(view == rateButton)
        {
            try
            {
                // Tries the store app's market: scheme first. If no app handles it, the same page
                // opens as a web URL. An exception from that second call is not caught here.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
            }
            catch(android.content.ActivityNotFoundException anfe)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
            }
        }
        else if(view == valentineGif)
        {
            try
            {
                // Uses the default package or the one fetched by AppListTask, whichever is in the
                // array when the tile is tapped.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames[0])));
            }
            catch(android.content.ActivityNotFoundException anfe)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageNames[0])));
            }
        }
        else if(view == valentineLetter)
        {
            try
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames[1])));
            }
            catch(android.content.ActivityNotFoundException anfe)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageNames[1])));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A camera result uses the stored URI, and a cancelled capture deletes its empty row. A
        // gallery result takes the URI from data, and a null data throws into the catch below.
        if(requestCode == requestCameraCode)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                try
                {
                    // Any exception from resolving the path or starting the editor is logged, and
                    // the user stays on this screen.
                    this.openSelectedImage();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            else if(this.selectedImageUri != null)
            {
                // The capture was cancelled or failed, so the placeholder row inserted by onClick
                // is removed.
                getContentResolver().delete(this.selectedImageUri, null, null);
            }
        }
        else if(resultCode == Activity.RESULT_OK && requestCode == requestGalleryCode)
        {
            try
            {
                // A null data intent throws a NullPointerException here, which the catch below
                // logs.
                this.selectedImageUri = data.getData();
                this.openSelectedImage();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves a file path from the picked or captured URI, reads its EXIF rotation and opens the
     * editor with the URI, path and rotation. The path is null when it cannot be resolved.
     */
    @SuppressLint("NewApi")
	private void openSelectedImage() {
    	
    	String selectedImagePath = null;
    	
    	// DocumentsContract needs API 19. This check guards the document branch, and
    	// @SuppressLint("NewApi") covers the calls inside it.
    	final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(getApplicationContext(), selectedImageUri)) {
            // ExternalStorageProvider
            if ("com.android.externalstorage.documents".equals(selectedImageUri.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(selectedImageUri);
                // A document id such as "primary:DCIM/a.jpg" splits into "primary" and
                // "DCIM/a.jpg", giving the external storage directory plus "/DCIM/a.jpg". Any
                // other volume leaves the path null.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                	selectedImagePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                } 

            } else if ("com.android.providers.downloads.documents".equals(selectedImageUri.getAuthority())) {

                // The document id is parsed as a long and appended to the public downloads URI. An
                // id that is not a number throws a NumberFormatException to the caller.
                final String id = DocumentsContract.getDocumentId(selectedImageUri);
                final Uri downloadsUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                selectedImagePath = getDataColumn(getApplicationContext(), downloadsUri, null, null);

            } else if ("com.android.providers.media.documents".equals(selectedImageUri.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(selectedImageUri);
                // An id such as "image:42" gives type "image" and selects _id = 42 from the images
                // table.
                final String[] split = docId.split(":");
                final String type = split[0];

                // An unrecognised media type leaves this null. The query then throws and
                // getDataColumn returns null.
                Uri contentUri = null;
                if ("image".equals(type)) {
                	contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                	contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                	contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[] {
                        split[1]
                };

                selectedImagePath = getDataColumn(getApplicationContext(), contentUri, selection, selectionArgs);
            }
        }
        // MediaStore (and general)
        else if ("content".equalsIgnoreCase(selectedImageUri.getScheme())) {
        	// Any other content URI, such as one from the media store, is queried directly for its
        	// _data column.
        	selectedImagePath = getDataColumn(getApplicationContext(), selectedImageUri, null, null);
        }
        // File
        else if ("file".equalsIgnoreCase(selectedImageUri.getScheme())) {
        	// A file URI already holds the path.
        	selectedImagePath = selectedImageUri.getPath();
        }
    	
    	
    	
        // The path may be null here. In that case getImageRotation returns 0 and the editor gets a
        // null "path" extra.
        int rotateImg = getImageRotation(getApplicationContext(), selectedImageUri, selectedImagePath);
        Intent intent = new Intent(getApplicationContext(), RepixActivity.class);
        intent.putExtra("imageUri", selectedImageUri.toString());
        intent.putExtra("path", selectedImagePath);
        intent.putExtra("orientation", rotateImg);
        startActivity(intent);
        // Passing 0 for both animations starts the editor without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Maps the EXIF orientation of the file at imagePath to degrees: 90, 180 or 270 for the
     * rotation tags and 0 for every other value. A null path, a missing file or an unreadable EXIF
     * block throws, which is logged, and 0 is returned.
     */
    private static int getImageRotation(Context context, Uri imageUri, String imagePath)
    {
        int rotateImage = 0;

        try {
            // Notifies observers registered on the URI before the file is read.
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateImage = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateImage = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateImage = 90;
                    break;
            }

            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotateImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotateImage;
    }

    /**
     * Returns the first row's "_data" value, or null when there is no row or no cursor or the query
     * throws. The cursor is closed on every path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
            String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
            column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                // A provider that has no _data column throws here. The throw lands in the catch,
                // which closes the cursor and returns null.
                final int index = cursor.getColumnIndexOrThrow(column);
                String path = cursor.getString(index);
                cursor.close();
                return path;
            }
            if (cursor != null)
                cursor.close();
        } catch (Throwable e) {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
    /**
     * Does not call super, so back never closes the screen directly. The screen finishes only
     * through the dialog's exit button.
     */
    @Override
    public void onBackPressed() {

        // The dialog and its listeners are built once. Later presses only show it again.
        if(exitDialog == null) {
            scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_anim);
            exitDialog = new Dialog(EventScreen.this, R.style.Theme_Transparent);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setContentView(R.layout.exit);
            // Cancelable, so pressing back while the dialog is open dismisses it.
            exitDialog.setCancelable(true);

            LinearLayout mainLinear = (LinearLayout) exitDialog.findViewById(R.id.main_linear);
            TextView exitTitle = (TextView) exitDialog.findViewById(R.id.title);
            TextView exitDesc = (TextView) exitDialog.findViewById(R.id.desc);
            LinearLayout exitButtonLinear = (LinearLayout) exitDialog.findViewById(R.id.button_linear);
            TextView exitText = (TextView) exitDialog.findViewById(R.id.exit);
            exitRateText = (TextView) exitDialog.findViewById(R.id.rate);
            TextView exitLaterText = (TextView) exitDialog.findViewById(R.id.later);

            // Dialog text sizes are in px, scaled from a 720 width. For example, 45 becomes 67 at
            // 1080 (67.5 truncated).
            exitTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.screenWidth * 45 / 720);
            exitDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.screenWidth * 35 / 720);
            exitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.screenWidth * 33 / 720);
            exitRateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.screenWidth * 33 / 720);
            exitLaterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.screenWidth * 33 / 720);

            int heightOfTitle = displayConfig.screenHeight * 100 / 1280;
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightOfTitle);
            titleParams.bottomMargin = (15 * displayConfig.screenHeight / 1280);
            exitTitle.setLayoutParams(titleParams);

            // The button row is 670/720 of the screen width, for example 1005 px at 1080. Its
            // height matches the title's 100/1280 of the screen height.
            int widthOfButtons = displayConfig.screenWidth * 670 / 720;
            titleParams = new LinearLayout.LayoutParams(widthOfButtons, heightOfTitle);
            titleParams.bottomMargin = (15 * displayConfig.screenHeight / 1280);
            titleParams.topMargin = (55 * displayConfig.screenHeight / 1280);
            exitButtonLinear.setLayoutParams(titleParams);

            // Exit and later share one params object with weight 1, so they split the row's free
            // space equally with the rate button.
            titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
            exitText.setLayoutParams(titleParams);
            exitLaterText.setLayoutParams(titleParams);

            // The rate button gets its own params object, so its side margins do not also apply to
            // the other two buttons.
            titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
            titleParams.leftMargin = titleParams.rightMargin = (displayConfig.screenWidth * 20 / 720);
            exitRateText.setLayoutParams(titleParams);

            FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            // The dialog card is centred, with side margins of 10/720 of the width, for example 15
            // px at 1080.
            mainParams.leftMargin = mainParams.rightMargin = (displayConfig.screenWidth * 10) / 720;
            mainLinear.setLayoutParams(mainParams);

            exitText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The dialog is dismissed before finish so its window is not left attached to
                    // an activity that is finishing.
                    exitDialog.dismiss();
                    finish();
                }
            });
            exitRateText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try
                    {
                        // Same store lookup as the rate button on the main screen: the market:
                        // scheme first, then the web URL.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    }
                    catch(android.content.ActivityNotFoundException anfe)
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            });
            exitLaterText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if(exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                }
            });
        }

        if(exitDialog != null && !exitDialog.isShowing()) {
            // The scale animation starts only when none is attached to the view, so an animation
            // that is still running is not restarted.
            if(exitRateText.getAnimation() == null) {
                exitRateText.startAnimation(scaleAnimation);
            }
            exitDialog.show();
        }
    }
}
