/*
 * Lets the user toggle 18 images; each tap flips that image's flag in mMachineArray, plays a
 * combine or uncombine sound and adds or clears a frame background. onCombineRobot packs the flags
 * into a bitmask with bit i for image i and looks for a MachineData entry whose value equals it
 * exactly. A match plays that entry's sound and shows its image in a dialog that closes when the
 * sound ends; no match plays one fallback sound and shows nothing. onCreate builds the dialog,
 * sound pool and image views used later, and onDestroy releases the sound pool and current player.
 */
package jp.com.pelvenia;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;

public class DaiboukenActivity extends Activity implements OnClickListener {
	private SoundPool sp;
	/**
	 * Fifteen combinations, each a bitmask of selected images with the sound and image to use when
	 * the selection equals it exactly; the values are all different, so at most one entry matches.
	 */
	private MachineData[] md;
	private static final int MACHINE_COUNT = 18;
	/**
	 * Selection flag per image; index i matches mLayoutIDs[i], the i-th view in mMachineImageViews
	 * and bit i of the combine mask.
	 */
	private boolean[] mMachineArray = new boolean[MACHINE_COUNT];
	private int se_parts_combine;
	private int se_parts_uncombine;
	
	private ImageView[] mMachineImageViews;
	/**
	 * The order of these ids fixes each image's index, and so its bit in the mask that the
	 * MachineData values are written against.
	 */
	private final int[] mLayoutIDs = { R.id.b01, R.id.b02, R.id.b03, R.id.b04, R.id.b05, R.id.b06, R.id.b07, R.id.b08, R.id.b09, R.id.b10, R.id.b11, R.id.b12, R.id.b13,
			R.id.b14, R.id.b15, R.id.b16, R.id.b17, R.id.b18 };

	/**
	 * Created once in onCreate and reused for every result; only its content view changes.
	 */
	private Dialog m_AnimDlg = null;
	private MediaPlayer mp_combine = null;
	
    public DaiboukenActivity() {
		super();
		// Example: 253952 is 8192+16384+32768+65536+131072, bits 13 to 17, so it matches only when
		// b14 to b18 are selected and no other image is.
		md = new MachineData[] {
			new MachineData(31, R.raw.s3001_daibouken, R.drawable.s3001_daibouken),
			new MachineData(55, R.raw.s3002_daibouken_drill, R.drawable.s3002_daibouken_drill),
			new MachineData(79, R.raw.s3003_daibouken_shovel, R.drawable.s3003_daibouken_shovel),
			new MachineData(103, R.raw.s3004_daibouken_drill_shovel, R.drawable.s3004_daibouken_drill_shovel),
			new MachineData(143, R.raw.s3005_daibouken_mixer, R.drawable.s3005_daibouken_mixer),
			new MachineData(167, R.raw.s3006_daibouken_drill_mixer, R.drawable.s3006_daibouken_drill_mixer),
			new MachineData(295, R.raw.s3007_daibouken_drill_crane, R.drawable.s3007_daibouken_drill_crane),
			new MachineData(511, R.raw.s3008_super_daibouken, R.drawable.s3008_super_daibouken),
			new MachineData(1023, R.raw.s3009_ultimate_daibouken, R.drawable.s3009_ultimate_daibouken),
			new MachineData(7168, R.raw.s3010_siren_builder, R.drawable.s3010_siren_builder),
			new MachineData(1120, R.raw.s3011_siren_builder_drill_shovel, R.drawable.s3011_siren_builder_drill_shovel),
			new MachineData(1048, R.raw.s3012_siren_builder_dozer_marine, R.drawable.s3012_siren_builder_dozer_marine),
			new MachineData(6151, R.raw.s3013_daibouken_aider_police, R.drawable.s3013_daibouken_aider_police),
			new MachineData(253952, R.raw.s3014_daivoyager, R.drawable.s3014_daivoyager),
			new MachineData(992, R.raw.s3015_daitanken, R.drawable.s3015_daitanken)
		};
	}

	public class MachineData {
		public int nValue;
		public int nSoundID;
		public int nImageID;

		MachineData(int value, int soundID, int imageID) {
			this.nValue = value;
			this.nSoundID = soundID;
			this.nImageID = imageID;
		}
	}

    /** アクティビティが初回起動されたときに呼ばれます */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.daibouken);
        
    	m_AnimDlg = new Dialog(this,R.style.DialogEffect);
		m_AnimDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		
		// parts_combine, parts_uncombine
		se_parts_combine = sp.load(this, R.raw.parts_combine, 1);
		se_parts_uncombine = sp.load(this, R.raw.parts_uncombine, 1);

		setLayout();

		for (int i = 0; i < mMachineArray.length; i++) {
			mMachineArray[i] = false;
		}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sp.release();
        if (mp_combine != null) {
            mp_combine.release();
        }
    }

    private void setLayout() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Example: a display 1280 pixels tall gives the scroll area 1125 pixels.
		int nHeight = metrics.heightPixels - 155; //(100+20+35)
		ScrollView sv = (ScrollView) findViewById(R.id.robots);
		LayoutParams params = sv.getLayoutParams();
		params.height = nHeight;
		
		mMachineImageViews = new ImageView[mLayoutIDs.length];
		for (int i=0; i<mLayoutIDs.length; i++) {
			mMachineImageViews[i] = (ImageView) findViewById(mLayoutIDs[i]);
			mMachineImageViews[i].setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b01:
		case R.id.b02:
		case R.id.b03:
		case R.id.b04:
		case R.id.b05:
		case R.id.b06:
		case R.id.b07:
		case R.id.b08:
		case R.id.b09:
		case R.id.b10:
		case R.id.b11:
		case R.id.b12:
		case R.id.b13:
		case R.id.b14:
		case R.id.b15:
		case R.id.b16:
		case R.id.b17:
		case R.id.b18:
			// Only ids from mLayoutIDs reach this case, so the lookup always finds an index below
			// 18.
			int nIndex = searchVehicleIndex(v.getId());
			if (mMachineArray[nIndex]) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				mMachineImageViews[nIndex].setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0F, 1.0F, 0, 0, 1.0F);
				mMachineImageViews[nIndex].setBackgroundResource(R.drawable.frame);
			}
			mMachineArray[nIndex] = !mMachineArray[nIndex];
			break;

		default:
			break;
		}		
	}
	
	
	private int searchVehicleIndex(int nRscID) {
		// 99 is returned when the id is not in mLayoutIDs.
		int nIndex = 99;
		for (int i=0; i<mLayoutIDs.length; i++) {
			if (mLayoutIDs[i] == nRscID) {
				nIndex = i;
				break;
			}
		}
		return nIndex;
	}

	private int getCombineStatus()
	{
		// Example: with only b01, b02 and b05 selected the loop ORs 1, 2 and 16, giving 19, which
		// no MachineData value equals.
		int nCombine = 0;		
		int nValue = 1;
		for(int i=0; i<mMachineArray.length; i++)
		{
			if(mMachineArray[i])
			{
				nCombine |= nValue;
			}
			nValue *= 2;
		}
		return nCombine;
	}

	public void onCombineRobot(View v)
	{	
		// Set to null when nothing matches, which tells the code below to skip the dialog.
		ImageView imageView = new ImageView(this);
		if(mp_combine != null)
		{
			mp_combine.release();
		}
		// Reset so the null check below means no entry matched on this call.
		mp_combine = null;

		int nCombine = getCombineStatus();
		// The loop stops at the first equal value; selecting every image of an entry plus any
		// other image gives no match.
		for(int i=0; i<md.length; i++)
		{
			if(nCombine == md[i].nValue)
			{
				mp_combine = MediaPlayer.create(this, md[i].nSoundID);
				imageView.setImageResource(md[i].nImageID);
				break;
			}
		}				
		
		if(mp_combine == null)
		{
			imageView = null;
			mp_combine = MediaPlayer.create(this, R.raw.audio_ng36);
			// No dialog is shown for the fallback sound, so it gets no completion listener.
			mp_combine.start();
		}

		if(imageView!= null)
		{
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			
			if(mp_combine != null)
			{
				mp_combine.start();
				mp_combine.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						m_AnimDlg.dismiss();
					}
				});
			}
		}
		
	}
}
