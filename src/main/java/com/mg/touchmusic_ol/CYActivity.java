/*
 * Runs the game's single activity: it hosts a full-screen GL surface, switches it between a menu
 * UI and a game UI, and picks an audio player from the CPU core count and maximum clock. Server
 * requests are built as JSON objects with a numeric "CMD" field and sent by starting a MyMessage
 * thread. Results come back as numbered messages on net_handler, which updates coins, login state,
 * challenges and the menu lists. UI actions from other parts of the game arrive as numbered
 * messages on mHD. progress_login and progressDlgMesID record which request is pending, and
 * exitDlgMesID decides what the exit dialog's confirm button does.
 */
package com.mg.touchmusic_ol;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import client.MyMessage;

import com.angle.AngleActivity;
import com.angle.AngleSpriteLayout;
import com.angle.AngleUI;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.menu.ElementOfUI;
import com.menu.MenuUI;
import com.menu.ScrollList;
import com.menu.SongMessage;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xml.Sprite;

/**
 * Implements AdListener so the interstitial ad, which registers this activity as its listener,
 * reports a finished load to onReceiveAd.
 */
public class CYActivity extends AngleActivity implements AdListener{
	/**
	 * Set true in onCreate and false just before finishing or in onDestroy; onPause, the back key
	 * and net_handler do nothing while it is false.
	 */
	public static boolean isActive = false;
	
	/** sound*/
	public final String assetsMusicPath="music";
	/**
	 * Chosen once in onCreate; paused in onPause when no game is running, resumed in onResume, and
	 * closed by releaseSong during release.
	 */
	public MPlayer Music;
	public AudioManager mAudioManager ;
	
	/** file*/
	public File iconPath;		// SD:"/.MG_CY/Icon"
	/**
	 * Each of these paths stays null until HaveSDCard finds mounted storage, creates it and
	 * returns true; release sets them back to null.
	 */
	public File rootPath;		// SD:"/.MG_CY"
	public File downPath;		// SD:"/.MG_CY/DownLoad"
	public File editPath;	// SD:"/.MG_CY/NoteEdit"

	/** UI*/
	int progressDlgMesID,exitDlgMesID;
	/**
	 * When true, the back key during a game shows the exit_2 message, whose confirm button also
	 * charges the challenge stake.
	 */
	public boolean isChallenge;
	/**
	 * Built once in onCreate; callers set its message and exitDlgMesID together before every
	 * show().
	 */
	AlertDialog exitDlg;
	public Zhen zhenDong;
	/**
	 * Stays -1 until a login or registration reply sets it; it keys the locally saved coins and
	 * names the challenge file "<ID>.ch".
	 */
	public int ID = -1;
	public MenuUI menu;
	public gameUI game;
	/**
	 * Set from a notice reply and cleared by either button of the update dialog.
	 */
	String updateUrl;
	private String NiceName, Account, PassWord;
	/**
	 * The stake picked in the challenge dialog, kept here so the release reply (code 20) can save
	 * it and pass it to the menu.
	 */
	private int challenge_coins;
	/**
	 * One progress dialog is shared by login, registration, challenge release and challenge check;
	 * reply handlers dismiss it only if it is still showing.
	 */
	ProgressDialog progress_login;
	public int versionCode;
	public String deviceID;
	
	/**
	 * Created in onCreate and set to null by release.
	 */
	public HashMap<Integer, AngleSpriteLayout> recommandSL_HM;
	
	private InterstitialAd interAD;
	private AdView adView;
	/**
	 * Layout rule pinning the banner to the bottom of the root layout; reused each time the banner
	 * is added back.
	 */
	RelativeLayout.LayoutParams lp;
	ViewGroup main;
	
	/** UI commands, selected by message code*/
	public Handler mHD = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 0 is posted by HaveSDCard when external storage is not mounted.
			if (msg.what == 0) {
				Toast.makeText(CYActivity.this, "Sdcard was not found!", Toast.LENGTH_LONG).show();
			} else if (msg.what == 1) {
				// Code 1 creates the game UI only if none exists yet, ends the menu's loading
				// animation and takes the banner off screen while playing.
				if (game == null) {
					game = new gameUI(CYActivity.this, menu);
				}
				menu.stopLoading(500, 4);
				main.removeView(adView);
			}else if(msg.what==2){
				if (menu!=null) {
					menu.Load(2);
					setUI(menu);
				}
				game.clear();
				game=null;
				adView.loadAd(new AdRequest());
				main.addView(adView,lp);
			} else if (msg.what == 3) {
				setUI(game);
			} else if (msg.what == 10) {
				// Code 10 frees the menu, game, paths, static caches and music in one step.
				release();
			} else if (msg.what == 11) {
				if(menu!=null){
					menu.getLocalList();
				}
			} else if (msg.what == 20) {
				// Code 20 returns to menu page 8 and shows the interstitial if it is ready;
				// otherwise it starts a load, and onReceiveAd shows it later if the menu is still
				// on page 8.
				if (menu!=null) {
					menu.Load(8);
					setUI(menu);
				}
				game.clear();
				game=null;
				if (interAD.isReady()) {
					interAD.show();
				} else {
					interAD.loadAd(new AdRequest());
				}
			} else if (msg.what == 23) {
				Toast.makeText(CYActivity.this, R.string.coins_less, Toast.LENGTH_SHORT).show();
			} else if (msg.what == 21) {
				Toast.makeText(CYActivity.this, "打包完成！！！！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 22) {
				Toast.makeText(CYActivity.this, "没有定制主题数据？？？？", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 24) {
				Toast.makeText(CYActivity.this, R.string.challenge_1, Toast.LENGTH_SHORT).show();
			} else if (msg.what == 25) {
				// Code 25 reuses the exit dialog with exit_3, so its confirm button takes the
				// charge-and-retry branch instead of finishing.
				exitDlg.setMessage(getText(R.string.exit_3));
				exitDlgMesID = R.string.exit_3;
				exitDlg.show();
			}else if (msg.what == 26) {
				Toast.makeText(CYActivity.this, R.string.coins_less, Toast.LENGTH_SHORT).show();
			}else if (msg.what == 27) {
				Toast.makeText(CYActivity.this, R.string.login_18, Toast.LENGTH_SHORT).show();
			}else if (msg.what ==29) {
				// Code 29 is posted by net_handler when a challenge song needs a newer app version
				// than versionCode.
				AlertDialog tempDlg=new AlertDialog.Builder(CYActivity.this)
				.setIcon(R.drawable.icon_d).setTitle(R.string.prompt)
				.setMessage(R.string.update_version)
				.create();
				tempDlg.show();
			}else if (msg.what == 31) {
				//login by account.
				Account=Pref.loadString(CYActivity.this, "account");
				PassWord=Pref.loadString(CYActivity.this, "password");
				if (Account!=null && PassWord!=null) {
					Login(Account, PassWord);
				}else {
					CreateLoginAlert(false);
				}
			} 
			else if (msg.what == 33) {
				//挑战对话框
				ShowChallengeAlert();
			} 
			else if (msg.what == 34) {
				//check 挑战歌曲是否还有余量
				progress_login = ProgressDialog.show(CYActivity.this, getText(R.string.progress_title),
						getText(R.string.progress_check_challenge), true, false, null);
				// This progress dialog is created non-cancelable, so it stays until reply 26
				// dismisses it.
				progress_login.setIcon(R.drawable.icon_d);
				progressDlgMesID = R.string.progress_check_challenge;
				
				// CMD 16 asks the server about the challenge shown in the song dialog; reply code
				// 26 carries the answer.
				JSONObject tempJ=new JSONObject();
				try {
					tempJ.put("CMD", 16);
					tempJ.put("Id", menu.Dlg_Song.mCM.ID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new MyMessage(CYActivity.this,tempJ).start();
			}
			else if (msg.what == 40) {
				//初始化的广告
				adView.loadAd(new AdRequest());
				main.addView(adView,lp);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// With one core, the maximum frequency is read in kHz and divided by 1000 into MHz, e.g.
		// "1200000" becomes 1200; an empty read leaves CPU_MAXHZ at 0.
		super.onCreate(savedInstanceState);
		
		CPU_COUNT = getNumCores();
		if (CPU_COUNT<=1) {
			String CPU_MXF=getMaxCpuFreq();
			if (CPU_MXF.length()>0) {
				CPU_MAXHZ = Integer.parseInt(CPU_MXF)/1000;
			}
		}
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		isActive = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// deviceID is manufacturer plus device name passed through MyMessage.getJAM.
		deviceID=MyMessage.getJAM(getDevice());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int SH = dm.heightPixels;

		// Layout uses a virtual 320x512 screen scaled to the real width: a 480-pixel-wide screen
		// gives VH 768 and SCREENBI 1.5, and on an 800-pixel-tall screen OY = (800 - 768) / 2 = 16
		// centres it vertically.
		Tools.VW = dm.widthPixels;
		Tools.VH = Tools.VW * 512 / 320;

		AngleUI.OX = Tools.VW / 2;
		AngleUI.OY = (SH - Tools.VH) / 2;
		Tools.SCREENBI = Tools.VW / 320f;

		// Player choice: more than one core gives ATPlayer with true; one core above 1000 MHz
		// gives ATPlayer with false; anything slower, such as one core at 800 MHz or an unreadable
		// clock, gives SoundClass.
		if (CPU_COUNT>1) {
			Music=new ATPlayer(new Audio(), true);
		}else {
			if (CPU_MAXHZ>1000) {
				Music=new ATPlayer(new Audio(), false);
			}
			else {
				Music = new SoundClass();
			}
		}
		
		zhenDong = new Zhen(this, 241);

		setContentView(R.layout.main);
		main = (ViewGroup)findViewById(R.id.main);
		// Inserted at index 0 so the GL surface sits beneath views added later, such as the
		// banner.
		main.addView(mGLSurfaceView, 0);
		menu = new MenuUI(this);
		setUI(menu);
		recommandSL_HM=new HashMap<Integer, AngleSpriteLayout>();
		mGLSurfaceView.onWindowFocusChanged(true);

		// versionCode stays 0 if the package lookup fails; it is sent with CMD 1 and compared with
		// a song's vCode in reply 25.
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pinfo=pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode=pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The startup message (CMD 1) is sent only when a network is active. Pending play data is
		// attached as "MSG" and removed from preferences right away, so the next start does not
		// attach it again.
		if (isNetworkAvailable()) {
			JSONObject JsonStart=new JSONObject();
			try {
				JsonStart.put("CMD", 1);
				JsonStart.put("Language", 1);
				JsonStart.put("VERSIONCODE", versionCode);
				String tempStr=Pref.getPlayData(this);
				if (tempStr!=null) {
					JsonStart.put("MSG",tempStr);
					Pref.clear(this, "play");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new MyMessage(CYActivity.this,JsonStart).start();
		}
		/*
		 * 暂停对话框
		 */
		String[] tempS=getResources().getStringArray(R.array.exitText);
		// Confirm button behaviour depends on exitDlgMesID. exit_3 charges the stake, sends CMD 18
		// for the challenge and restarts the game screen. exit_2 charges the stake and finishes.
		// Any other value just finishes.
		exitDlg = new AlertDialog.Builder(this).setIcon(R.drawable.icon_d)
				.setTitle(getText(R.string.prompt))
				.setPositiveButton(tempS[0], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (exitDlgMesID == R.string.exit_3) {
							menu.refreshCoins(menu.goldCoins-menu.Dlg_Song.mCM.coins);
							JSONObject tempJ=new JSONObject();
							try {
								tempJ.put("CMD", 18);
								tempJ.put("Id", menu.Dlg_Song.mCM.ID);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							new MyMessage(CYActivity.this,tempJ).start();
							game.black.setAction(1, 300, 2);
							game.isLostScreen=false;
						}else {
							if (exitDlgMesID == R.string.exit_2) {
								menu.refreshCoins(menu.goldCoins - menu.Dlg_Song.mCM.coins);
							}
							isActive = false;
							finish();
						}
					}
				}).setNegativeButton(tempS[1], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();

		// The banner is loaded and added at startup; the interstitial is only created here and is
		// loaded later by mHD code 20.
		adView=new AdView(this, AdSize.BANNER, "a1520a4e8595a3c");
		AdRequest adRequest=new AdRequest();
		adView.loadAd(adRequest);
		lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		main.addView(adView,lp);
		interAD = new InterstitialAd(this, "a1529d92696a372");
		interAD.setAdListener(this);
	}
	
	/**
	 * Leaving during a game pauses the game and flags the screen as lost; on the menu, only the
	 * music is paused.
	 */
	public void onPause(){
		if (isActive) {
			if (game != null) {
				game.isLostScreen = true;
				game.Pause();
			}
			else {
				Music.pause();
			}
		}
		super.onPause();
	}
	
	/**
	 * Menu music restarts only when no game exists and the player reports being paused.
	 */
	public void onResume(){
		mGLSurfaceView.onWindowFocusChanged(true);
		if (game==null && Music.isPaused()) {
			Music.play();
		}
		super.onResume();
	}

	/**
	 * The icon cache directory is deleted on every exit. System.exit after super.onDestroy ends
	 * the process, so static fields such as isActive and the MenuUI caches start fresh on the next
	 * launch.
	 */
	public void onDestroy(){
		isActive=false;
		if (iconPath!=null && iconPath.exists() && iconPath.isDirectory()) {
			Tools.deleterDir(iconPath);
		}
		iconPath = null;
		interAD.stopLoading();
		adView.destroy();
		super.onDestroy();
		System.exit(0);//这样暴力关闭游戏
	}
	
	/**
	 * Back shows the exit dialog, pausing a running game first. Volume keys pause a game and
	 * change the music stream with the system volume UI. The menu key is swallowed. Every other
	 * key goes to the superclass, and handled keys return true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg){
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK: {
			if (isActive) {
				if (game!=null) {
					game.isLostScreen=true;
					game.Pause();
					if (isChallenge) {
						exitDlg.setMessage(getText(R.string.exit_2));
						exitDlgMesID = R.string.exit_2;
					} else {
						exitDlg.setMessage(getText(R.string.exit_1));
						exitDlgMesID = R.string.exit_1;
					}
				}else{
					exitDlg.setMessage(getText(R.string.exit_1));
					exitDlgMesID = R.string.exit_1;
				}
				exitDlg.show();
			}
			break;
		}
		default:
			return super.onKeyDown(keyCode, msg);
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (game!=null) {
				game.isLostScreen=true;
				game.Pause();
			}
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,  
                    AudioManager.ADJUST_RAISE,  
                    AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (game!=null) {
				game.isLostScreen=true;
				game.Pause();
			}
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,  
                    AudioManager.ADJUST_LOWER,  
                    AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		}
		return true;
	}
	
	/** 释放歌曲信息和编辑信息占用的资源*/
	public void release() {
		if (menu != null) {
			menu.release();
			menu = null;
		}
		if (game != null) {
			game.clear();
			game = null;
		}
		rootPath = null;
		editPath = null;
		downPath = null;

		MenuUI.downIconTSA.clear();
		MenuUI.downIconTSA = null;
		MenuUI.downRecommandTSA.clear();
		MenuUI.downRecommandTSA=null;
		recommandSL_HM = null;
		releaseSong();
		if (Sprite.mSpriteSynArray != null) {
			Sprite.mSpriteSynArray = null;
		}
		if (gameCanvas.TAG != null) {
			gameCanvas.TAG = null;
		}
	}

	/**
	 * Returns false and posts mHD code 0 when storage is not mounted. Otherwise it creates the
	 * root folder and its DownLoad, NoteEdit and Icon subfolders the first time and returns true.
	 */
	public boolean HaveSDCard() {
		boolean isReady = false;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mHD.sendEmptyMessage(0);
		} else {
			if (rootPath==null) {
				rootPath =new File(Environment.getExternalStorageDirectory(), ".MG_CY");
			}
			if (downPath == null) {
				downPath = new File(rootPath, "DownLoad");
				if (!downPath.exists()) {
					downPath.mkdirs();
				}
			}
			if (editPath == null) {
				editPath = new File(rootPath, "NoteEdit");
				if (!editPath.exists()) {
					editPath.mkdirs();
				}
			}
			if (iconPath == null) {
				iconPath = new File(rootPath, "Icon");
				if (!iconPath.exists()) {
					iconPath.mkdirs();
				}
			}
			
			isReady = true;
		}
		return isReady;
	}

	/**
	 * True only when a connectivity service exists and reports an active, available network.
	 */
	public boolean isNetworkAvailable() {
		boolean isAvailable = false;
		ConnectivityManager connectivity = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				isAvailable = true;
			}
		}
		return isAvailable;
	}
	
	private void releaseSong() {
		if (Music != null) {
			Music.close();
		}
	}
	
	/**
	 * Server results arrive as message codes with a JSONObject in msg.obj. Codes 0–3 are network
	 * errors; the others are replies to specific commands. Nothing is handled once isActive is
	 * false.
	 */
	public Handler net_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isActive) {
				// For an error with a progress dialog showing, the dialog is dismissed and the
				// login or registration form is reopened so the user can retry. With no dialog
				// showing, errors are dropped silently unless the menu is on page 3, 7 or 10.
				if (msg.what < 10) {
					if (progress_login != null && progress_login.isShowing()) {
						progress_login.dismiss();
						if (progressDlgMesID == R.string.progress_reg) {
							CreateRegisterAlert(false);
						} else if (progressDlgMesID == R.string.progress_login) {
							CreateLoginAlert(false);
						}
						
					} else if (menu!=null && menu.Page!=3 && 
							menu.Page!=7 && menu.Page!=10) {
						return;
					}
				}
				if (msg.what == 0) {
					Toast.makeText(CYActivity.this, R.string.netError_1, Toast.LENGTH_SHORT).show();
					if (menu != null) {
						menu.stopLoading(200, 0);
					}
				}else if(msg.what ==1){
					Toast.makeText(CYActivity.this, R.string.netError_2, Toast.LENGTH_SHORT).show();
					if (menu != null) {
						menu.stopLoading(200, 0);
					}
				}else if(msg.what ==2){
					Toast.makeText(CYActivity.this, R.string.netError_3, Toast.LENGTH_SHORT).show();
					if (menu != null) {
						menu.stopLoading(200, 0);
					}
				}else if(msg.what ==3){
					Toast.makeText(CYActivity.this, R.string.netError_4, Toast.LENGTH_SHORT).show();
					if (menu != null) {
						menu.stopLoading(200, 0);
					}
				}else if (msg.what == 12) {
					// Codes 12 and 13 fill the store's recommended and sorted lists; codes 14 and
					// 24 queue list entries on the shared ScrollList list.
					if (menu != null) {
						menu.setStore_Recommand((JSONObject) msg.obj);
					}
				}else if (msg.what == 13) {
					if (menu != null) {
						menu.setStore_Sort((JSONObject) msg.obj);
					}
				}else if (msg.what == 14) {
					if (menu != null) {
						ScrollList.message_ListL.add((JSONObject) msg.obj);
					}
				} else if (msg.what == 11) {
					// A notice is shown only outside a game. With a "Url" it becomes an update
					// prompt that opens the link in a browser; without one it is a plain notice.
					// No "Notice" field means nothing is shown.
					if (game == null) {
						JSONObject tempjs = (JSONObject) msg.obj;
						String strNotice = null;
						try {
							if (!tempjs.isNull("Notice")) {
								strNotice = tempjs.getString("Notice");
							}
							if (!tempjs.isNull("Url")) {
								updateUrl = tempjs.getString("Url");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (strNotice != null) {
							if (updateUrl != null) {
								AlertDialog messDlg = new AlertDialog.Builder(
										CYActivity.this)
										.setIcon(R.drawable.icon_d)
										.setTitle("Prompt")
										.setMessage(strNotice)
										.setPositiveButton("Update",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														startActivity(new Intent(
																Intent.ACTION_VIEW,
																Uri.parse(updateUrl)));
														updateUrl = null;
													}
												})
										.setNegativeButton("Cancel",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														updateUrl = null;
													}
												}).create();
								messDlg.show();
							} else {
								AlertDialog messDlg = new AlertDialog.Builder(
										CYActivity.this)
										.setIcon(R.drawable.icon_d)
										.setTitle(strNotice)
										.setPositiveButton("OK",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

													}
												}).create();
								messDlg.show();
							}
						}
					}
				} else if (msg.what == 21) {
					// Login reply: an empty object means failure and reopens the login form with
					// its error line. Three or more fields mean success. With one or two fields,
					// only the progress dialog is closed.
					if (game == null) {
						JSONObject tempjs = (JSONObject) msg.obj;
						if (tempjs.length()==0) {
							Toast.makeText(CYActivity.this, R.string.login_16, Toast.LENGTH_SHORT).show();
							CreateLoginAlert(true);
						}else if(tempjs.length()>=3){
							Pref.saveString(CYActivity.this, "account", Account);
							Pref.saveString(CYActivity.this, "password", PassWord);
							try {
								menu.goldCoins=tempjs.getInt("coins");
								NiceName=tempjs.getString("name");
								ID=tempjs.getInt("Id");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// Starts from the coins saved locally for this ID, or from the
							// server's value when nothing is saved (-1).
							int coins_Local=Pref.loadCoins(CYActivity.this, ID);
							if (coins_Local==-1) {
								coins_Local=menu.goldCoins;
							}
							
							// Settles finished challenges (states 1, 2 and 3). State 3 adds twice
							// the stake and state 1 adds the stake; for a stake of 20 that is +40
							// or +20. State 2 adds nothing. IDs already listed in the challenge
							// file as credited are not added again. Every settled ID is sent back
							// with CMD 19, and its state is copied into the local challenge list.
							if (!tempjs.isNull("MSG")) {
								JSONArray chaJA=null;
								try {
									chaJA=tempjs.getJSONArray("MSG");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (chaJA!=null && HaveSDCard()) {
									File file= new File(rootPath, ID+".ch");
									// Element [0] is read as a JSON array of the player's own
									// challenges; element [1] is read as a comma-separated list of
									// challenge IDs credited on the last login.
									String[] myChallenge=menu.getMyChallenge_(file);
									JSONArray myChaJA=null;
									int[] lastUpdateCoinChaIDs = null;
									StringBuffer del_chaIDs=new StringBuffer();
									StringBuffer newUpdateCoinChaIDs = new StringBuffer();
									try {
										String separator = ",";
										if (myChallenge[0]!=null) {
											myChaJA = new JSONArray(myChallenge[0]);
										}
										if (myChallenge[1]!=null) {
											// Example: "5,9," splits into "5" and "9", because
											// String.split drops the trailing empty piece, giving
											// {5, 9}.
											String[] tempStr=myChallenge[1].split(separator);
											lastUpdateCoinChaIDs = new int[tempStr.length];
											for (int i = 0; i < lastUpdateCoinChaIDs.length; i++) {
												lastUpdateCoinChaIDs[i] = Integer.parseInt(tempStr[i]);
											}
										}
										
										int chaID,coins,state;
										JSONObject tempJO,tempChaJO;
										// Walks the server list from its last entry to its first.
										for (int i = chaJA.length()-1;i >=0; i--) {
											tempChaJO=chaJA.getJSONObject(i);
											state=tempChaJO.getInt("state");
											chaID=tempChaJO.getInt("Id");
											if (state==2 || state==3 || state==1) {
												coins=tempChaJO.getInt("coins");
												// coins_Local 一定是 Pref.loadCoins 或 menu.goldCoins
												if (state==3 || state==1) {
													newUpdateCoinChaIDs.append(chaID).append(separator);
													// coins of a challenge already credited last time are not added again
													boolean isCredited = false;
													if (lastUpdateCoinChaIDs != null) {
														for (int j = 0; j < lastUpdateCoinChaIDs.length; j++) {
															if (lastUpdateCoinChaIDs[j]==chaID) {
																isCredited = true;
																break;
															}
														}
													}
													if (!isCredited) {
														if (state==3) {
															coins_Local +=coins*2;
														}else if (state==1) {
															coins_Local +=coins;
														}
													}
												}
												del_chaIDs.append(chaID).append(separator);
												if (myChaJA!=null){
													for (int j = myChaJA.length()-1;j >=0; j--) {
														tempJO=myChaJA.getJSONObject(j);
														if (tempJO.getInt("Id")==chaID) {
															tempJO.put("state", state);
															break;
														}
													}
												}
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									HashMap<String,String> tempHM=new HashMap<String, String>();
									if (myChaJA!=null){
										tempHM.put("s_data", myChaJA.toString());
									}
									// The credited list is replaced by this reply's state-1 and
									// state-3 IDs, or by the "|" marker when there were none.
									if (newUpdateCoinChaIDs.length() == 0) {
										tempHM.put("s_data2", "|");
									} else {
										tempHM.put("s_data2", newUpdateCoinChaIDs.toString());
									}
									Tools.UpdateXml(tempHM,file);
									
									if (del_chaIDs.length()>0) {
										JSONObject tempJ=new JSONObject();
										try {
											tempJ.put("CMD", 19);
											tempJ.put("MSG", del_chaIDs.toString());
										} catch (JSONException e) {
											e.printStackTrace();
										}
										new MyMessage(CYActivity.this,tempJ).start();
									}
								}
							}
							
							// The name shown always goes with coins_Local, which includes any
							// challenge winnings credited above.
							if (coins_Local==menu.goldCoins) {
								menu.setPerson(NiceName,menu.goldCoins);
							}else {
								menu.setPerson(NiceName, coins_Local);
							}
							Toast.makeText(CYActivity.this, R.string.login_17, Toast.LENGTH_SHORT).show();
						}
						// Dismisses the dialog opened by Login.
						if (progress_login.isShowing()) {
							progress_login.dismiss();
						}
					}
				} else if (msg.what == 18) {
					// Registration reply: exactly two fields (coins and Id) mean success. The
					// coins are saved under the new ID and the credentials are stored. Any other
					// size shows an error and reopens the registration form with its error line.
					JSONObject tempjs = (JSONObject) msg.obj;
					if (tempjs.length()==2) {
						try {
							menu.goldCoins=tempjs.getInt("coins");
							ID=tempjs.getInt("Id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Pref.saveCoins(CYActivity.this, ID, menu.goldCoins);
						menu.setPerson(NiceName, menu.goldCoins);
						Toast.makeText(CYActivity.this, R.string.login_15, Toast.LENGTH_SHORT).show();
						Pref.saveString(CYActivity.this, "account", Account);
						Pref.saveString(CYActivity.this, "password", PassWord);
					}else{
						Toast.makeText(CYActivity.this, R.string.login_14, Toast.LENGTH_SHORT).show();
						CreateRegisterAlert(true);
					}
					if (progress_login.isShowing()) {
						progress_login.dismiss();
					}
				} else if (msg.what == 20) {
					// Challenge release reply: an Id of -1 means the release limit was exceeded;
					// any other value is saved with challenge_coins, and the menu is told the
					// stake.
					JSONObject tempjs = (JSONObject) msg.obj;
					int challengeID=-10;
					try {
						challengeID=tempjs.getInt("Id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// -1: release limit exceeded
					if (challengeID == -1) {
						Toast.makeText(CYActivity.this, R.string.challenge_exceed, Toast.LENGTH_SHORT).show();
					} else {
						menu.saveMyChallenge(challenge_coins, challengeID);
						Toast.makeText(CYActivity.this, R.string.Challenge_release_ok, Toast.LENGTH_SHORT).show();
						menu.challengeDismiss(challenge_coins);
					}
					if (progress_login.isShowing()) {
						progress_login.dismiss();
					}
				}else if (msg.what == 24) {
					if (menu!=null) {
						ScrollList.message_ListL.add((JSONObject) msg.obj);
					}
				}else if (msg.what == 25) {
					// Handled only when the song dialog's action is 1. It builds a type-4
					// SongMessage for the challenge song; if the song's vCode is newer than this
					// build, an update prompt (mHD 29) is posted instead of starting the download.
					if (menu.Dlg_Song.action==1) {
						//开始下载挑战歌曲
						boolean isOk=true;
						JSONObject tempjs = (JSONObject) msg.obj;
						menu.Dlg_Song.mSongMessage = new SongMessage((byte) 4);
						menu.Dlg_Song.mSongMessage.id = menu.Dlg_Song.mCM.songID;
						try {
							menu.Dlg_Song.mSongMessage.language = tempjs.getInt("Language");
							menu.Dlg_Song.mSongMessage.musicType = tempjs.getInt("Type");
							menu.Dlg_Song.mSongMessage.vCode = tempjs.getInt("vCode");
						} catch (JSONException e) {
							e.printStackTrace();
							isOk=false;
							Toast.makeText(CYActivity.this, R.string.netError_3, Toast.LENGTH_SHORT).show();
						}
						if(isOk){
							if (versionCode<menu.Dlg_Song.mSongMessage.vCode) {
								mHD.sendEmptyMessage(29);
							}else{
								menu.Dlg_Song.startDown_challenge();
							}
						}
					}
				}else if (msg.what == 26) {
					// Acts only while the check dialog from mHD code 34 is still showing. A data1
					// of -1 shows a toast; any other value queues the song dialog on
					// ElementOfUI.messageV.
					if (progress_login.isShowing()) {
						JSONObject obj=(JSONObject) msg.obj;
						try {
							if (obj.getInt("data1")==-1) {
								Toast.makeText(CYActivity.this, R.string.challenge_2, Toast.LENGTH_SHORT).show();
							}else {
								ElementOfUI.messageV.add(menu.Dlg_Song);		
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						progress_login.dismiss();
					}
				}
			}
		}
	};
	
	/**
	 * Both start at 0 and are filled in by onCreate; CPU_MAXHZ is only read when a single core is
	 * found.
	 */
	int CPU_COUNT,CPU_MAXHZ;
	/**
	 * Counts entries in the CPU sysfs folder whose name is exactly "cpu" plus one digit, so cpu0
	 * to cpu3 gives 4 while cpufreq and cpuidle are ignored. Any exception, such as a null
	 * listing, makes it report 1 core.
	 */
	private int getNumCores() {
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}
		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuFilter());
			return files.length;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Runs cat on cpu0's maximum-frequency file and returns the trimmed text. It returns an empty
	 * string when the process cannot be run.
	 */
	private String getMaxCpuFreq() {
		String result = "";
		ProcessBuilder cmd;
		try {
			String[] args = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[24];
			while (in.read(re) != -1) {
				result = result + new String(re);
			}
			in.close();

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return result.trim();
	}
	
	/**
	 * Sends CMD 11 behind a cancelable progress dialog. progressDlgMesID is set so that a network
	 * error reopens the login form.
	 */
	private void Login(String acc, String pass){
		progress_login = ProgressDialog.show(this, getText(R.string.progress_title),
				getText(R.string.progress_login), true, true, null);
		progress_login.setIcon(R.drawable.icon_d);
		progressDlgMesID = R.string.progress_login;
		
		JSONObject tempJO=new JSONObject();
		try {
			tempJO.put("CMD", 11);
			tempJO.put("account", acc);
			tempJO.put("password", pass);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new MyMessage(this,tempJO).start();
	}
	
	/**
	 * Builds the login form, with its error line shown when isShowText is true. The confirm button
	 * stores the typed account and password into the fields and logs in; the register link swaps
	 * this dialog for the registration form.
	 */
	private void CreateLoginAlert(boolean isShowText){
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.login_10);
		ad.setView(View.inflate(this, R.layout.login, null));
		final AlertDialog loginDialog = ad.create();
		loginDialog.setIcon(R.drawable.icon_d);
		CharSequence[] buttonText=getResources().getStringArray(R.array.login_buttonText);
		loginDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				buttonText[0], new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText password = (EditText) loginDialog.findViewById(R.id.txt_password);
				EditText account = (EditText) loginDialog.findViewById(R.id.txt_username);
				PassWord = password.getText().toString();
				Account = account.getText().toString();
				Login(Account, PassWord);
			}
		});
		loginDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				buttonText[1], new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		loginDialog.show();
		// Views of the inflated layout are looked up only after show(), once the dialog has
		// installed its content.
		if(isShowText){
			loginDialog.findViewById(R.id.txt_loginerror).setVisibility(View.VISIBLE);
		}
		TextView register=((TextView) loginDialog.findViewById(R.id.txt_toregister));
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateRegisterAlert(false);
				loginDialog.dismiss();
			}
		});
	}
	
	/**
	 * The registration form sends CMD 8 with account, password, nickname, language 1 and the
	 * Android ID, behind a cancelable progress dialog marked progress_reg.
	 */
	private void CreateRegisterAlert(boolean isShowText){
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.login_11);
		ad.setView(View.inflate(this, R.layout.login_, null));
		final AlertDialog registerDialog = ad.create();
		registerDialog.setIcon(R.drawable.icon_d);
		
		CharSequence[] buttonText=getResources().getStringArray(R.array.reg_buttonText);
		registerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				buttonText[0], new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText password = (EditText) registerDialog.findViewById(R.id.txt_password);
				EditText account = (EditText) registerDialog.findViewById(R.id.txt_username);
				EditText nicename = (EditText) registerDialog.findViewById(R.id.txt_nicename);
				PassWord = password.getText().toString();
				Account = account.getText().toString();
				NiceName = nicename.getText().toString();
				
				progress_login = ProgressDialog.show(CYActivity.this, getText(R.string.progress_title),
						getText(R.string.progress_reg), true, true, null);
				progress_login.setIcon(R.drawable.icon_d);
				progressDlgMesID = R.string.progress_reg;
				JSONObject tempJO=new JSONObject();
				try {
					tempJO.put("CMD", 8);
					tempJO.put("account", Account);
					tempJO.put("password", PassWord);
					tempJO.put("name", NiceName);
					tempJO.put("langId", 1);
					tempJO.put("d_id", getAndroidId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new MyMessage(CYActivity.this,tempJO).start();
			}
		});
		registerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				buttonText[1], new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		registerDialog.show();
		if(isShowText){
			registerDialog.findViewById(R.id.txt_loginerror).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The spinner at child 1 maps index i to a stake of (i + 1) * 10 coins, e.g. index 2 gives 30.
	 * After 100% accuracy it starts at index 2, and a lower choice shows a toast and reopens the
	 * dialog. A stake above the player's coins only shows a toast.
	 */
	private void ShowChallengeAlert(){
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.challenge_title);
		ad.setIcon(R.drawable.icon_d);
		final ViewGroup challengeVG = (ViewGroup)View.inflate(this, R.layout.challenge, null);
		ad.setView(challengeVG);
		if (menu.Accuracy==1) {
			((Spinner) challengeVG.getChildAt(1)).setSelection(2);
		}
		AlertDialog challengeDialog = ad.create();
		challengeDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getText(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int coinIndex=((Spinner) challengeVG.getChildAt(1)).getSelectedItemPosition();
						challenge_coins=(coinIndex+1)*10;
						if (menu.goldCoins < challenge_coins) {
							Toast.makeText(CYActivity.this, R.string.coins_less, Toast.LENGTH_SHORT).show();
						}else {
							if (menu.Accuracy==1 && coinIndex<2) {
								Toast.makeText(CYActivity.this, R.string.challenge_acc100, Toast.LENGTH_SHORT).show();
								ShowChallengeAlert();
							}else {
								progress_login = ProgressDialog.show(CYActivity.this, getText(R.string.progress_title),
										getText(R.string.progress_send_challenge), true, true, null);
								progress_login.setIcon(R.drawable.icon_d);
								progressDlgMesID = R.string.progress_send_challenge;
								JSONObject tempJ=new JSONObject();
								try {
									tempJ.put("CMD", 10);
									tempJ.put("Id_song", menu.Dlg_Song.mSongMessage.id);
									tempJ.put("Id_user", ID);
									tempJ.put("difficult", menu.Dlg_Song.mSongMessage.selectedDiff);
									tempJ.put("score", menu.Score);
									int acc;
									// Accuracy above 0.99 is floored, so 0.996 is sent as 99
									// rather than rounded up to 100, and only a true 1.0 gives
									// 100. Below that it is rounded, e.g. 0.985 gives 99.
									if (menu.Accuracy>0.99) {
										//保证100%显示为100
										acc=(int) Math.floor(menu.Accuracy*100);
									}else {
										acc=Math.round(menu.Accuracy*100);
									}
									tempJ.put("acc", acc);
									tempJ.put("coins", challenge_coins);
									new MyMessage(CYActivity.this,tempJ).start();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
		challengeDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		challengeDialog.show();
	}
	
	/**
	 * Manufacturer and device name are joined with no separator.
	 */
	private String getDevice(){
		return Build.MANUFACTURER + Build.DEVICE;
	}
	
	/**
	 * Falls back to "0" when the system returns no Android ID.
	 */
	private String getAndroidId(){
		String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null)   {
			androidId = "0";
		}
		return androidId;
	}
	
	/** (非 Javadoc)
	 * @see com.google.ads.AdListener#onDismissScreen(com.google.ads.Ad)
	 */
	@Override
	public void onDismissScreen(Ad ad) {

	}

	/** (非 Javadoc)
	 * @see com.google.ads.AdListener#onFailedToReceiveAd(com.google.ads.Ad, com.google.ads.AdRequest.ErrorCode)
	 */
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
	}

	/** (非 Javadoc)
	 * @see com.google.ads.AdListener#onLeaveApplication(com.google.ads.Ad)
	 */
	@Override
	public void onLeaveApplication(Ad ad) {
	}

	/** (非 Javadoc)
	 * @see com.google.ads.AdListener#onPresentScreen(com.google.ads.Ad)
	 */
	@Override
	public void onPresentScreen(Ad ad) {

	}

	/** (非 Javadoc)
	 * @see com.google.ads.AdListener#onReceiveAd(com.google.ads.Ad)
	 */
	@Override
	public void onReceiveAd(Ad ad) {
		// Only the interstitial is handled. It is shown once loaded if the menu is on page 8, the
		// page set by mHD code 20, and is not loading; a finished banner load does nothing here.
		if (ad == interAD) {
			if (menu!=null && menu.Page==8 && !menu.isLoading) {
				interAD.show();
			}
		}
	}
	
	
}
