/*
 * Builds the profile and settings tab, a fragment that links to favourites, downloads, the word
 * book, messages, friends, feedback and the app store, and shows live counts beside those entries.
 * onCreateView inflates the layout, caches the views in fields, wires each button to a navigation
 * helper, loads the avatar rotation animation and registers comment click handlers for four target
 * tags. Every later method reads those fields, so onCreateView must run before them. Each onResume
 * recounts the favourites, downloads and words and shows the logged-in user. For a logged-in user
 * it then goes through refreshMsgStatus, which counts unread messages from the local database and
 * starts two server fetches whose callbacks refresh the message badge and the coin and friend
 * numbers.
 */
package com.tormevex.gaokao;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.baike.BaikeForwardHelper;
import com.tormevex.etool.baike.BaikeHSQLDataMan;
import com.tormevex.etool.book.BookDetailActivity;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.comment.CommentHandler;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.listen.ListenDataMan;
import com.tormevex.etool.listen.ListenForwardHelper;
import com.tormevex.etool.listen.ListenMgr;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.login.UserForwardHelper;
import com.tormevex.etool.market.MarketUtils;
import com.tormevex.etool.msg.MsgDataMan;
import com.tormevex.etool.msg.MsgForwardHelper;
import com.tormevex.etool.msg.MsgSQLDataMan;
import com.tormevex.etool.quanzi.QuanziDataMan;
import com.tormevex.etool.quanzi.QuanziForwardHelper;
import com.tormevex.etool.quanzi.UserProfile;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.radio.RadioDataMan;
import com.tormevex.etool.radio.RadioMgr;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.read.ReadDataMan;
import com.tormevex.etool.read.ReadForwardHelper;
import com.tormevex.etool.settings.SettingsForwardHelper;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.wordbook.WordBookForwardHelper;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;

/**
 * The view fields are assigned only in onCreateView, and the methods below use them without null
 * checks.
 */
public class SettingListFragment extends XiaoYouFragment{
	private ImageView photoImage;
	private TextView nickName;
	private TextView titleText;
	private TextView talkMsgBtn;
	private View msgBtn;
	private TextView msgNum;
	private TextView myReadText;
	private TextView readText;
	private TextView wordbookText;
	private TextView downloadSizeText;
	private TextView myBaikeText;
	/**
	 * Rotation played on the avatar while audio or radio is playing. Stays null until onCreateView
	 * loads it, and the null checks in playAnimate and onPause rely on that.
	 */
	Animation operatingAnim;

	private View userProfileBar;
	private View hisFriendBtn;
	private View myFriendBtn;
	private View goldBtn;
	private View silverBtn;
	private TextView goldNum;
	private TextView silvernum;
	private TextView friendnum;
	private TextView tofriendnum;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
   }
	
	/**
	 * Wires every button here, so all click behaviour is fixed once the view exists. The cached
	 * TextViews are filled later by onResume and the refresh methods.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nwo, container, false);
		photoImage = (ImageView)view.findViewById(R.id.photoImage);
		nickName = (TextView)view.findViewById(R.id.settings_nickname_label);
		msgNum = (TextView) view.findViewById(R.id.msgNum);
		talkMsgBtn = (TextView) view.findViewById(R.id.talkMsgBtn);
		msgBtn = view.findViewById(R.id.msgBtn);
		msgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MsgForwardHelper.toMsgListActivity(getActivity());			
			}
		});
		
		View woSettingBtn = view.findViewById(R.id.woSettingBtn);
		// Without a logged-in user this opens the third-party login screen. Otherwise it opens the
		// circle index with a null second argument.
		woSettingBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				User user = UserDataMan.getUserDataMan().getUser();
				if(user==null)
					UserForwardHelper.toThirdLoginActivity(getActivity());
				else {
					QuanziForwardHelper.toQuanziIndexActivity(getActivity(), null);
				}
			}
		});
		
		View settingItemBtn = view.findViewById(R.id.settingItemBtn);
		settingItemBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toSetting(v);
			}
		});
		
		// 收藏的音频
		View favorDownloadBtn = view.findViewById(R.id.favorDownloadBtn);
		favorDownloadBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListenForwardHelper.toListenFavorListActivity(getActivity());
			}
		});

		// 下载的音频
		View downloadBtn = view.findViewById(R.id.downloadBtn);
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListenForwardHelper.toListenDownloadListActivity(getActivity(),16L,"我的下载");
			}
		});
		
		View favorBaikeBtn = view.findViewById(R.id.favorBaikeBtn);
		favorBaikeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaikeForwardHelper.toFavoriteBaikeActivity(getActivity());
			}
		});
		
		View favorReadBtn = view.findViewById(R.id.favorReadBtn);
		favorReadBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReadForwardHelper.toReadFavorListActivity(getActivity());
			}
		});
		
		View wordbookBtn = view.findViewById(R.id.wordbookBtn);
		wordbookBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WordBookForwardHelper.toWordBookActivity(getActivity());
			}
		});
		
		View marketBtn = view.findViewById(R.id.marketBtn);
		marketBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MarketUtils.launchAppDetail(getActivity());
			}
		});
		
		View feedBtn = view.findViewById(R.id.feedBtn);
		feedBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettingsForwardHelper.toFeedToMeActivity(getActivity());
			}
		});
		
		myReadText = (TextView) view.findViewById(R.id.myReadText);
		readText = (TextView) view.findViewById(R.id.readText);
		wordbookText = (TextView) view.findViewById(R.id.wordbookText);
		downloadSizeText = (TextView) view.findViewById(R.id.downloadSizeText);
		myBaikeText = (TextView) view.findViewById(R.id.myBaikeText);
		
	     userProfileBar = view.findViewById(R.id.userProfileBar);
	     hisFriendBtn = view.findViewById(R.id.hisFriendBtn);
	     myFriendBtn = view.findViewById(R.id.myFriendBtn);
	     goldBtn = view.findViewById(R.id.goldBtn);
	     silverBtn = view.findViewById(R.id.silverBtn);
	     
	     // Both friend buttons need a logged-in user and a cached profile with a nonzero user id,
	     // or the click does nothing. The cached profile is the one refreshUserProfileFromServer
	     // fills after a pull.
	     myFriendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				User user = UserDataMan.getUserDataMan().getUser();
				if (user!=null) {
					UserProfile profile = QuanziDataMan.getDataMan().getUserProfile(user.getOpenId());
					if (profile!=null && profile.getUserId()!=0)
						QuanziForwardHelper.toQuanziMyFriendActivity(getActivity(), String.valueOf(profile.getUserId()));
				}
			}
		});
	     hisFriendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				User user = UserDataMan.getUserDataMan().getUser();
				if (user!=null) {
					UserProfile profile = QuanziDataMan.getDataMan().getUserProfile(user.getOpenId());
					if (profile!=null && profile.getUserId()!=0)
						QuanziForwardHelper.toQuanziHisFriendActivity(getActivity(), String.valueOf(profile.getUserId()));
				}
					
			}
		});
	     
	     silverBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			}
		});
	     goldBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			}
		});
	     goldNum = (TextView)view.findViewById(R.id.goldnum);
	     silvernum = (TextView)view.findViewById(R.id.silvernum);
	     friendnum = (TextView)view.findViewById(R.id.friendnum);
	     tofriendnum = (TextView)view.findViewById(R.id.tofriendnum);
		
		// A linear interpolator keeps the rotation speed constant, so the spin does not slow at
		// each loop boundary.
		operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.play_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		
		registerCommentHandler();
		return view;
	}
	
	/**
	 * Registers one handler for each of four tags: book, audio, read and radio. Each handler has
	 * two overloads. The Comment overload parses the target id string with Long.parseLong, and the
	 * tag and id overload takes the Long directly. A failure is caught and dropped, so a target id
	 * such as "abc" opens nothing and raises no error. The book handler catches only
	 * NumberFormatException, while the Comment overloads for audio, read and radio catch any
	 * Exception.
	 */
	private void registerCommentHandler(){
		CommentDataMan.getCommentDataMan().registerCommentHandler("book", new CommentHandler() {
			public void handleClick(Comment comment) {
				try{
					BookDetailActivity.openBookDetail(Long.parseLong(comment.getTargetId()), getActivity());
				}catch(NumberFormatException ex) {}
			}

			public void handleClick(String targetTag, Long targetId) {
				try{
					BookDetailActivity.openBookDetail(targetId, getActivity());
				}catch(NumberFormatException ex) {}
			}
		});
		
		CommentDataMan.getCommentDataMan().registerCommentHandler("audio", new CommentHandler() {
			public void handleClick(Comment comment) {
				try{
					ListenerBrowserActivity.openById(Long.parseLong(comment.getTargetId()), getActivity());
				}catch(Exception ex) {}
			}

			public void handleClick(String targetTag, Long targetId) {
				try{
					ListenerBrowserActivity.openById(targetId, getActivity());
				}catch(NumberFormatException ex) {}
			}
		});
		
		CommentDataMan.getCommentDataMan().registerCommentHandler("read", new CommentHandler() {
			public void handleClick(Comment comment) {
				try{
					ReadBrowserActivity.open(Long.parseLong(comment.getTargetId()), getActivity());
				}catch(Exception ex) {}
			}

			public void handleClick(String targetTag, Long targetId) {
				try{
					ReadBrowserActivity.open(targetId, getActivity());
				}catch(Exception ex) {}
			}
		});
		
		CommentDataMan.getCommentDataMan().registerCommentHandler("radio", new CommentHandler() {
			public void handleClick(Comment comment) {
				try{
					// Radios are resolved through RadioDataMan instead of by id alone, and when
					// the lookup returns null no screen opens.
					Radio radio = RadioDataMan.getDataMan().getRadio(Long.parseLong(comment.getTargetId()));
					if(radio != null){
						RadioBrowserActivity.open(radio, getActivity());
					}
				}catch(Exception ex) {}
			}

			public void handleClick(String targetTag, Long targetId) {
				try{
					Radio radio = RadioDataMan.getDataMan().getRadio(targetId);
					if(radio != null){
						RadioBrowserActivity.open(radio, getActivity());
					}
				}catch(NumberFormatException ex) {}
			}
		});
	}
	
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser) {
			UserDataMan.getUserDataMan().getUser();
		}
	}
	/**
	 * When audio or radio is playing, clearAnimation runs before startAnimation so the rotation
	 * restarts from its beginning. When nothing is playing, any running rotation is only cleared.
	 * Before onCreateView has run, operatingAnim is null and the call does nothing.
	 */
	public void playAnimate(){
		if (operatingAnim != null && (ListenMgr.isPlaying() || RadioMgr.isPlaying())) {
			photoImage.clearAnimation();
			photoImage.startAnimation(operatingAnim);
		}else if(operatingAnim!=null){
			photoImage.clearAnimation();
		}
	}
	public void toSetting(View view) {
		SettingsForwardHelper.toSettingActivity(getActivity());
	}
	
	public void toMarket(View view){
		MarketUtils.launchAppDetail(getActivity());
	}
	
	public void toFeedBack(View view){
		SettingsForwardHelper.toFeedToMeActivity(getActivity());
	}

	/**
	 * Counts below 1 leave the badge as it is, so hideNewTipMark must be called to clear it. For
	 * example, 5 shows "5" on the remind background, and 150 is capped to "99+".
	 */
	public void showNewTipMark(int num){
		if(num>=1){
			String tip = String.valueOf(num);
			if(num>99){
				tip = "99+";
			}
			talkMsgBtn.setBackgroundResource(R.drawable.talkmsg_remind);
			talkMsgBtn.setText(tip);
		}
	}
	
	/**
	 * Empties the text before switching back to the plain background, which undoes showNewTipMark.
	 */
	public void hideNewTipMark(){
		talkMsgBtn.setText("");
		talkMsgBtn.setBackgroundResource(R.drawable.talkmsg);
	}
	
	/**
	 * Stops the avatar rotation while the fragment is not in the foreground. playAnimate is the
	 * only place in this class that restarts it.
	 */
	public void onPause() {
		super.onPause();
		if(operatingAnim!=null){
			photoImage.clearAnimation();
		}
	}
	
	/**
	 * Rebuilds every count label on each resume, so counts changed in other screens show up when
	 * the user returns. Each count is turned into a string and compared with "0". A favourite size
	 * of 3 yields the label followed by "( 3 )", and 0 leaves the bare label.
	 */
	public void onResume() {
		super.onResume();
		String countText;
		countText = String.valueOf(ListenDataMan.getListenDataMan().getFavorSize());
		if(!"0".equals(countText)){
			myReadText.setText("我的听力"+"( "+countText+" )");
		}else{
			myReadText.setText("我的听力");
		}
		
		countText = String.valueOf(ListenDataMan.getListenDataMan().getDownloadListenSize());
		if(!"0".equals(countText)){
			downloadSizeText.setText("我的下载"+"( "+countText+" )");
		}else{
			downloadSizeText.setText("我的下载");
		}
		
		countText = String.valueOf(BaikeHSQLDataMan.getDbDataManager().listFavorBaikeSize());
		if(!"0".equals(countText)){
			myBaikeText.setText("我的每日一句"+"( "+countText+" )");
		}else{
			myBaikeText.setText("我的每日一句");
		}
		
		countText = String.valueOf(ReadDataMan.getReadDataMan().getFavorSize());
		if(!"0".equals(countText)){
			readText.setText("我的阅读"+"( "+countText+" )");
		}else{
			readText.setText("我的阅读");
		}
		
		// The avatar and nickname change only when the user's values are non-empty, so an empty
		// URL or nickname keeps whatever the views already show. The message, news and profile
		// refreshes start only on this logged-in path.
		User user = UserDataMan.getUserDataMan().getUser();
		if(user!=null){
			String headImgUrl = user.getHeadImgUrl();
			String title = user.getNickname();
			if(!TextUtils.isEmpty(headImgUrl))
				ImageManager.bindCircleImage(photoImage, headImgUrl,1000);
			if(!TextUtils.isEmpty(title))
				nickName.setText(title);
			refreshMsgStatus();
		} else {
			// When logged out, the default head image and a not-logged-in prompt replace the
			// previous user's avatar and name.
			photoImage.setImageResource(R.drawable.head);
			nickName.setText("你还未登录呢");
		}
		
		// The word count is compared as an int and has no spaces inside its brackets. For example,
		// 12 words gives the label followed by "(12)".
		int wordSize = WordBookSQLDataMan.getDbDataManager().listWordSize();
		if(wordSize == 0){
			wordbookText.setText("单词本");
		}else{
			wordbookText.setText("单词本" + "(" + wordSize + ")");
		}
		
		// The profile bar is hidden on every resume, whether or not a user is logged in.
		userProfileBar.setVisibility(View.GONE);
	}
	
	/**
	 * Pulls the profile for this openId, then re-reads it from the QuanziDataMan cache through
	 * refreshUserProfile. A failed pull is ignored, so the coin and friend labels keep their
	 * previous values.
	 */
	private void refreshUserProfileFromServer(final String openId) {
		QuanziDataMan.getDataMan().pullProfile(openId, new HttpModuleHandleListener() {
			
			@Override
			public void onComplete(Object input, Object datas) {
				refreshUserProfile(openId);
			}
			
			@Override
			public void onFail(Object input, String msg) {
				
			}
		});
	}
	
	/**
	 * Reads the current user again instead of taking it from onResume. Without a user it hides the
	 * message button and starts no requests.
	 */
	private void refreshMsgStatus() {
		User user = UserDataMan.getUserDataMan().getUser();
		if(user != null) {
			msgBtn.setVisibility(View.VISIBLE);
			refreshUnReadedMsgNum(user.getOpenId());
			refreshNewsMsg(user.getOpenId());
			refreshUserProfileFromServer(user.getOpenId());
		} else {
			msgBtn.setVisibility(View.GONE);
		}
	}
	
	private void refreshNewsMsg(final String openId) {
		// Requests several message categories as one comma-separated tag string. Once they arrive,
		// the unread count is read again from the local database so the badge includes the new
		// messages.
		MsgDataMan.getDataMan().receiveMsgsFromUI("audio,baike,read,person,followread,friend", new HttpModuleHandleListener() {
			
			@Override
			public void onFail(Object input, String msg) {
				
			}
			
			@Override
			public void onComplete(Object input, Object datas) {
				refreshUnReadedMsgNum(openId);
			}
		});
	}
	
	/**
	 * A null cached profile leaves all four labels unchanged. Otherwise gold coins, silver coins,
	 * friend count and to-friend count are written as plain numbers.
	 */
	private void refreshUserProfile(final String openId) {
		UserProfile userProfile = QuanziDataMan.getDataMan().getUserProfile(openId);
		if (userProfile!=null) {
			goldNum.setText(String.valueOf(userProfile.getGoldCoins()));
			silvernum.setText(String.valueOf(userProfile.getSilverCoins()));
			friendnum.setText(String.valueOf(userProfile.getFriendCount()));
			tofriendnum.setText(String.valueOf(userProfile.getToFriendCount()));
		}
	}
	
	/**
	 * Counts below 1 hide the badge, but its text is still set. For example, 3 shows a visible
	 * "3", and 0 sets "0" on a hidden view.
	 */
	private void refreshUnReadedMsgNum(final String openId){
		int unreadNum = MsgSQLDataMan.getDbDataManager().getUnReadedMsgNum(openId);
		if(unreadNum < 1){
			msgNum.setVisibility(View.GONE);
		}else{
			msgNum.setVisibility(View.VISIBLE);
		}
		msgNum.setText(String.valueOf(unreadNum));
	}
}
