/*
 * Runs the first screen on the receiving device. onCreate reads how the app was launched, draws a
 * QR code for the app download page and sets the tips text. Its start button opens
 * ConnectToOldDeviceActivity for a result. onActivityResult then either finishes while leaving the
 * service running (enter background) or exits through onFinish, which stops the service and
 * restores Wi-Fi. On API 19 and below, results count only when the intent carries a "version"
 * extra, which onRestart adds when it replays a result stored in AppContext.resultDataForKitkat.
 */
package com.teltario.datatransfer.wireless.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.config.Logger;
import com.teltario.datatransfer.wireless.wifi.WifiController;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.Utilities;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class StartTargetActivity extends BaseActivity {
	private static final String TAG = "StartTargetActivity";
	
	/**
	 * Set when a child screen asks to go to the background; onDestroy then leaves the service
	 * running.
	 */
	private boolean bBackgroundRun = false;
	private LinearLayout mLayoutConnect = null;
	private Button mButtonStart = null;
	private LinearLayout mLayoutOOBE = null;
	private ImageView mButtonBack = null;
	
	String connectStart = "start";
	/**
	 * The "launcher" extra value that checkLaunch treats as a launch from device setup.
	 */
	private final String LAUNCH_OOBE = "oobe";
	
	private TextView mInstructionContent21 = null;
	private TextView mAppDownloadView = null;
	private Dialog mQRCodeDialog = null;
	private GifImageView mGifImageView = null;
	private TextView mTips = null;
	
	private ImageView imageView = null;
	@Override
	protected int getLayoutResourceID() {
		return R.layout.activity_target_start;
	}

	@Override
	protected String getActionBarTitle() {
		return String.format(getString(R.string.title_download_datatransfer), getString(R.string.app_name));
	}
	
	@Override
	public void initUIHandler() {
		// msg.what must be a valid ordinal of Const.HANDLER_MSG, since values()[msg.what] throws
		// otherwise. No message has a case yet, so every message falls through and returns false.
		mUIHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Const.HANDLER_MSG msgID = Const.HANDLER_MSG.values()[msg.what];
				switch (msgID) {
                default:
                    break;
				}
				
				return false;
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate");
		
		AppContext.workingMode = 1;
		
		// Runs before super.onCreate and before the visibility check below, so isLaunchFromOOBE is
		// reset and set from this launch's intent before anything here reads it.
		checkLaunch();
		super.onCreate(savedInstanceState);
		
		// These findViewById calls come after super.onCreate, which is where the base class is
		// expected to set the layout from getLayoutResourceID.
		mButtonStart = (Button)findViewById(R.id.btn_start_new);
		mTips = (TextView) findViewById(R.id.tips);
		setQrCodeImage();
		String dialog_string = getString(R.string.source_target_instruction_content_2_1);
		StringBuffer buffer = new StringBuffer();
		// Fills the instruction's placeholder with the minimum OS version, then appends the power
		// requirement text.
		buffer.append(String.format(dialog_string, "4.4"));
		buffer.append(getString(R.string.device_power_required));
		mTips.setText(buffer.toString());

		mButtonStart.setOnClickListener(new AdtClickListener() {
			
			@Override
			public void performClick(View v) {
				AdtApplication.trackActionEvent("Evt_BtnClick", "ConnectionGuide", "BtnClick_OpenHotspot");
				
				// Set again here, because other screens may have changed the mode since onCreate.
				AppContext.workingMode = 1;
				
				isExitByUser = true;
				
				AppContext.setWorkingStatus("UNKNOWN");
				
				Intent intent = new Intent(StartTargetActivity.this, ConnectToOldDeviceActivity.class);
				// The request code is the ordinal of START_TARGET; the outcome arrives in
				// onActivityResult.
				startActivityForResult(intent, Const.RequestCode.START_TARGET.ordinal());
			}
		});
		
		mLayoutOOBE = (LinearLayout)findViewById(R.id.oobe_target);
		// The setup banner is shown only when checkLaunch found launcher set to "oobe".
		if (AppContext.isLaunchFromOOBE){
			mLayoutOOBE.setVisibility(View.VISIBLE);
		}else{
			mLayoutOOBE.setVisibility(View.GONE);
		}
		
		mButtonBack = (ImageView)findViewById(R.id.btn_back_target);
		mButtonBack.setOnClickListener(new AdtClickListener() {
			@Override
			public void performClick(View v) {
				AdtApplication.trackActionEvent("Evt_BtnClick", "O_NavBar", "BtnClick_NB_Back");
				
				onBackPressed();
			}
		});
	}
	
	/**
	 * Encodes the download address with error correction level H (about 30% of the code can be
	 * damaged and still read) and no quiet-zone margin. The code is 190dp square, converted to
	 * pixels. Each matrix cell is then copied to one pixel, so a side of n pixels means n × n
	 * setPixel calls.
	 */
	public void setQrCodeImage() {
		try {
			imageView = (ImageView) findViewById(R.id.download_qr_code);
			QRCodeWriter writer = new QRCodeWriter();
			
			/* Set QR Code error correction level*/
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();                     
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			hints.put(EncodeHintType.MARGIN, 0);
			
			int size = Util.dip2px(getApplicationContext(), 190);
			
			String content = "";
			// Utilities.isSKU_CN picks which of two download pages the QR code points to.
			if(Utilities.isSKU_CN(getApplicationContext())){
				content = "http://event.teltario.com.cn/datatransfer/DataTransfer_APK_download_page.html";
			}else{
				content = "https://play.google.com/store/apps/details?id=com.quanonix.asusdatatransfer";
			}
			
			/* Bitmap of QR Code */
			BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			
			// RGB_565 is enough because only black and white pixels are written.
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
			
			for(int pixelX=0; pixelX<size; pixelX++)
			{
				for(int pixelY=0; pixelY<size; pixelY++)
				{
					bitmap.setPixel(pixelX, pixelY, bitMatrix.get(pixelX, pixelY) ? Color.BLACK : Color.WHITE);
				}
			}
			
			if(bitmap != null)
			{
				imageView.setImageBitmap(bitmap);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Makes the first occurrence of the app-name string inside text clickable. A click rebuilds
	 * the span and reapplies LinkMovementMethod, which links need in order to receive clicks, then
	 * re-decorates mQRCodeDialog. text must contain the target string; otherwise indexOf gives -1
	 * and setSpan rejects the range.
	 */
	private SpannableString getClickableSpan(final String text){
	     
        View.OnClickListener l = new View.OnClickListener(){  
            @Override  
            public void onClick(View v) {
            	Logger.d(TAG, "click");
            	mAppDownloadView.setText(getClickableSpan(text));
            	mAppDownloadView.setMovementMethod(LinkMovementMethod.getInstance());
            	
     			Utilities.decorateDialog(mQRCodeDialog, AppContext.isLaunchFromOOBE);
            }  
        };  
        getPackageManager();
        String target = getString(R.string.appname_to_show_download_qrcode);
        
        SpannableString msp = new SpannableString(text);  
       
        int textBegin = text.indexOf(target);
        int textEnd = text.indexOf(target) + target.length();
        
        msp.setSpan(new Clickable(l, getApplicationContext()),textBegin,textEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        return msp;  
    }
	
	/**
	 * Copies the app's file.db, if present, to sdcard/dictionary/test.db in 8 KB chunks, creating
	 * the folder first.
	 */
	private void openDatabase(){
		try {  
			File dictionaryDir = new File("sdcard/dictionary");
			if(!dictionaryDir.exists()){
				dictionaryDir.mkdir();
			}
			if(new File("/data/data/com.teltario.datatransfer.wireless/databases/file.db").exists())
			{
				File fSrc = new File("/data/data/com.teltario.datatransfer.wireless/databases/file.db");
				InputStream mInput = new FileInputStream(fSrc);  
				
				FileOutputStream mOutput = new FileOutputStream("sdcard/dictionary/test.db");  
				byte[] mBuffer = new byte[8192];  
				int mLength;  
				while ((mLength = mInput.read(mBuffer)) > 0) {  
					mOutput.write(mBuffer, 0, mLength);  
				}  
				mOutput.close();  
				mInput.close(); 
				return;
			}
        }  
        catch (Exception e) {  
            e.printStackTrace();  
        }  
	}
	
	/**
	 * Returns true only for a launch from the notification bar. Otherwise a "launcher" extra equal
	 * to "oobe" sets isLaunchFromOOBE. String.valueOf turns a null extra into the text "null", so
	 * the comparison does not throw.
	 */
	private boolean checkLaunch()
	{
		Logger.d(TAG, "checkLaunch");
		boolean res = false;
		// Reset from last launch
		AppContext.isLaunchFromOOBE = false;
		
		try {
			 if(getIntent().hasExtra("launch_from_notification_bar")){
				Logger.i(TAG, "launch_from_notification_bar");
				res = true;
			}else if(getIntent().hasExtra("launcher")) {  
				String launchValue = getIntent().getStringExtra("launcher");
				Logger.d(TAG, "launchValue: " + launchValue);
				if (String.valueOf(launchValue).equals(LAUNCH_OOBE)) {
					AppContext.isLaunchFromOOBE = true;	
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		Logger.d(TAG, "onRestart");
		// Replays a stored result once on API 19 and below; the flag is cleared first so a later
		// restart does not repeat it.
		if (Util.isBackForKitKat && Build.VERSION.SDK_INT <= 19) {
			if(AppContext.resultDataForKitkat != null){
				Util.isBackForKitKat = false;
				try {
					JSONObject json = new JSONObject(String.valueOf(AppContext.resultDataForKitkat));
					int requestCode = -1;
					int resultCode = -1;
					String resultData = "";
					// A missing requestCode or resultCode stays -1, so the replay matches neither
					// ENTER_BACKGROUND nor EXIT unless AppContext.latestResultCode already equals
					// EXIT.
					if (!json.isNull("requestCode")) {
						requestCode = json.getInt("requestCode");
					}
					if (!json.isNull("resultCode")) {
						resultCode = json.getInt("resultCode");
					}
					if (!json.isNull("resultData")) {
						resultData = json.getString("resultData");
					}
					
					Intent intentToSend = new Intent();
					// The "version" extra is the marker onActivityResult requires on these API
					// levels; without it the replayed result would be dropped.
					intentToSend.putExtra("version", "kitkat");
					onActivityResult(requestCode, resultCode, intentToSend);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		Logger.d(TAG, "onResume");
		
		super.onResume();
	}
	
	@Override
	protected void onFinish() {
		Logger.d(TAG, "onFinish");
		
		// Marked as a user exit before the service is stopped and Wi-Fi is restored.
		isExitByUser = true;
		
		mServiceAgent.exitService();
		WifiController.restoreWifiStatus(this.getApplicationContext());

		// Reports a cancel with the current mResultCode back to the launcher.
		sendBroadcastToLauncherForKitkat(0 /*Activity.RESULT_CANCELED*/, mResultCode, null);
		super.onFinish();
	}
	
	@Override
	protected void onDestroy() {
		Logger.d(TAG, "onDestroy");
		
		// Keeps the service running when the activity went to the background or is only being
		// recreated for a theme change.
		if (!bBackgroundRun) {
			if(!mIsRecreateByApplyTheme)
	            mServiceAgent.exitService();
		}			
		
		super.onDestroy();
	}
	
	@Override
	protected void onBack() {
		Logger.d(TAG, "onBack");
		
		onFinish();
	}
	
	@Override
	protected void onRemoteDeviceDisconnected() {
		Logger.d(TAG, "onRemoteDeviceDisconnected()");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d(TAG, "onActivityResult requestCode "+ String.valueOf(requestCode)+"resultCode "+ String.valueOf(resultCode));

		// On API 19 and below, results without the "version" marker are ignored before the base
		// class sees them.
		if (Build.VERSION.SDK_INT <= 19) {
			if (data == null || !data.hasExtra("version"))
			{
				Logger.d(TAG, "KITKAT unknown onActivityResult");
				return;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Enter-background reports EXIT to the caller and sets bBackgroundRun so onDestroy keeps
		// the service. It calls finish directly, not onFinish, so the service and Wi-Fi state are
		// left as they are.
		if (resultCode == Const.ResultCode.ENTER_BACKGROUND.ordinal()) {
			setResult(Const.ResultCode.EXIT.ordinal(), null);
			bBackgroundRun = true;
			mResultCode = Const.ResultCode.EXIT.ordinal();

			sendBroadcastToLauncherForKitkat(0/*Activity.RESULT_CANCELED*/, mResultCode, null);
			finish();
		} else if ((AppContext.latestResultCode == Const.ResultCode.EXIT.ordinal())||(resultCode == Const.ResultCode.EXIT.ordinal())) {
			Logger.d(TAG, "EXIT");
			setResult(resultCode, null);
			
			mResultCode = Const.ResultCode.EXIT.ordinal();
			onFinish();
		}
	}
}
