/*
 * Shows one group room's message history from the SMS content provider and sends new text and
 * image messages to it over XMPP. init reads the room extras and registers a ContentObserver on
 * the provider. Every reported change then runs setAdapterOrNotify, which builds the cursor
 * adapter once and afterwards only requeries it. Sending stores each message locally through
 * saveMessage. A failed send calls autoLogin and starts a timer that retries up to three times.
 * onPause resets the room's unread count, and onDestroy unregisters the observer before closing
 * the cursor.
 */
package com.ixdedex.hyim.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixdedex.R;
import com.ixdedex.hyim.constants.Constants;
import com.ixdedex.hyim.constants.MyApplication;
import com.ixdedex.hyim.provider.ContactsProvider;
import com.ixdedex.hyim.provider.NewMsgProvider;
import com.ixdedex.hyim.provider.SmsProvider;
import com.ixdedex.hyim.utils.DateUtil;
import com.ixdedex.hyim.utils.ImageUtil;
import com.ixdedex.hyim.utils.ThreadUtils;
import com.ixdedex.hyim.utils.ToastUtils;
import com.ixdedex.hyim.xmpp.GroupChatExtension;
import com.ixdedex.hyim.xmpp.XmppConnection;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.packet.Message;

/**
 * The activity is bound to one room, identified by the CLICKROOMID extra, for its whole lifetime.
 */
public class GroupChatActivity extends ActionBarActivity {

	/**
	 * Avatar display options: the stub, empty-URI and failure cases all show the same default
	 * drawable, and loaded images are cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	private Button	btn_back;
	private LinearLayout ll_btn_back;

	/**
	 * Static, so every instance shares it; retry timers only attempt a send while it is false.
	 */
	public static boolean	isLeaving = false;

	/**
	 * Passed to setReceiver; no shown code changes it from 0.
	 */
	private int				chatType		= 0;

	/**
	 * Intent extra keys that init reads into the three fields below.
	 */
	public static final String CLICKACCOUNT = "clickAccount";
	public static final String CLICKROOMID = "clickRoomId";
	public static final String CLICKROOMNICKNAME = "clickRoomNickName";
	/**
	 * Used as the recipient of saved image messages; text sends go to Constants.TO instead.
	 */
	private String			mClickAccount;
	/**
	 * Room id; it is the session_account key for the history query, saved rows, unread reset and
	 * every GroupChatExtension.
	 */
	private String mClickRoomID;
	/**
	 * Shown as the title and stored in the roomname column of every saved message.
	 */
	private String mClickRoomNickName;

	TextView	mTitle;
	ListView	mListView;
	EditText	mEtBody;
	Button mTakePicBtn;
	Button mBtnSend;
	Button		btnSendPic;
	Button mChosePicBtn;
	LinearLayout mPicLayout;

	/**
	 * Stays null until the first query returns at least one row; setAdapterOrNotify uses null as
	 * its "not built yet" test.
	 */
	private CursorAdapter	mAdapter;
	/**
	 * Created during construction with a Handler on the main thread's looper, so onChange, and
	 * with it setAdapterOrNotify, runs on the UI thread.
	 */
	MyContentObserver		mMyContentObserver	= new MyContentObserver(new Handler());

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_chat);
		// Order matters: init reads the extras that initView shows in the title, and both listener
		// methods need the views that initView finds.
		init();
		initView();
		initData();
		initListener();
		clickListener();
	}

	/**
	 * Send, camera, picture-panel and gallery buttons each delegate to a method below; the back
	 * layout finishes the activity.
	 */
	private void clickListener() {
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		mTakePicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				takePicBtn();
			}
		});
		btnSendPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send_pic();
			}
		});
		mChosePicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chosePicBtn();
			}
		});

		// Only the enclosing layout gets a click listener, so the whole layout acts as the back
		// target.
		btn_back = (Button) findViewById(R.id.btn_back);
		ll_btn_back = (LinearLayout) findViewById(R.id.ll_btn_back);
		ll_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化
	 */
	private void init(){
		// The observer is registered before the first query, so rows inserted while loading still
		// trigger another setAdapterOrNotify.
		registerContentObserver();
		mClickAccount = getIntent().getStringExtra(CLICKACCOUNT);
		mClickRoomID = getIntent().getStringExtra(CLICKROOMID);
		mClickRoomNickName = getIntent().getStringExtra(CLICKROOMNICKNAME);
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.moren).showImageForEmptyUri(R.drawable.moren).showImageOnFail(R.drawable.moren)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * 初始化
	 */
	private void initView(){
		mTitle = (TextView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.listView);
		mEtBody = (EditText) findViewById(R.id.et_body);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		btnSendPic = (Button) findViewById(R.id.btn_send_pic);
		mTakePicBtn = (Button) findViewById(R.id.takePicBtn);
		mChosePicBtn = (Button) findViewById(R.id.chosePicBtn);
		mPicLayout = (LinearLayout) findViewById(R.id.picLayout);

		mTitle.setText(mClickRoomNickName);
		// Sets the receiver on the shared XmppConnection singleton to the MUCCHAT value with
		// chatType 0.
		XmppConnection.getInstance().setReceiver(Constants.MUCCHAT, chatType);
	}

	/**
	 * 加载数据
	 */
	private void initData(){
		setAdapterOrNotify();
	}

	/**
	 * 其它的内容
	 */
	private void initListener(){
		// Keeps exactly one of the send and picture buttons visible, depending on whether the
		// input is empty.
		mEtBody.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the whole field rather than s. Typing "a" shows the send button; deleting
				// it brings back the picture button.
				if ("".equals(mEtBody.getText().toString())) {
					mBtnSend.setVisibility(View.INVISIBLE);
					btnSendPic.setVisibility(View.VISIBLE);
				} else {
					mBtnSend.setVisibility(View.VISIBLE);
					btnSendPic.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * The first call queries off the main thread and builds the adapter on the UI thread only if
	 * the room has at least one row. With zero rows the cursor is closed, mAdapter stays null and
	 * the next change queries again. Later calls requery the same cursor and scroll to the last
	 * row.
	 */
	private void setAdapterOrNotify() {
		if (null != mAdapter) {
			Cursor c = mAdapter.getCursor();
			c.requery();
			mListView.setSelection(c.getCount() - 1);
		} else {
			ThreadUtils.runInThread(new Runnable() {
				public void run() {
					// Loads only this room's rows, oldest first, so the last position is the
					// newest message.
					final Cursor c = getContentResolver().query(SmsProvider.URI_SMS, null, "session_account=?", new String[] { mClickRoomID }, "time ASC");
					if (c.getCount() >= 1) {
						// The adapter must be created and attached on the UI thread, so the cursor
						// from the worker is handed over through runOnUiThread.
						new Thread() {
							public void run() {
								runOnUiThread(new Runnable() {
									public void run() {
										// The adapter keeps the captured cursor c and reads rows
										// by moving it directly, instead of using the cursor
										// passed to bindView.
										mAdapter = new CursorAdapter(GroupChatActivity.this, c) {

											private static final int SEND = 0;
											private static final int RECEIVE = 1;

											@Override
											public int getItemViewType(int position) {
												// The type depends only on the sender. Any
												// from_account other than Constants.ACCOUNT counts
												// as RECEIVE, so the local user's rows are SEND.
												c.moveToPosition(position);
												String str_from = c.getString(c.getColumnIndex("from_account"));
												return !Constants.ACCOUNT.equals(str_from) ? RECEIVE : SEND;
											}

											@Override
											public int getViewTypeCount() {
												// BaseAdapter reports one type, so this yields two,
												// one for each row layout. The ListView then
												// recycles a convertView only into a row of the same
												// type.
												return super.getViewTypeCount() + 1;
											}

											public View newView(Context context, Cursor cursor, ViewGroup parent) {
												return null;
											}

											// Caches the child views of one row. Receive rows fill
											// tv_group_nickname, while send rows fill the two
											// progress bars and the ll_text and ll_image
											// containers.
											class ViewHolder {
												TextView		time;
												TextView		body;
												ImageView		head;
												ImageView imgview;
												ProgressBar msg_staus_text;
												ProgressBar msg_staus_image;
												TextView		tv_group_nickname;
												LinearLayout ll_text;
												LinearLayout ll_image;
											}



											public void bindView(View view, Context context, Cursor cursor) {
											}

											public View getView(final int position, View convertView, ViewGroup parent) {
												if (getItemViewType(position) == RECEIVE) {
													final ViewHolder holder;
													if (null == convertView) {
														convertView = View.inflate(GroupChatActivity.this, R.layout.item_groupchat_receive, null);
														holder = new ViewHolder();
														convertView.setTag(holder);
														holder.time = (TextView) convertView.findViewById(R.id.time);
														holder.body = (TextView) convertView.findViewById(R.id.content);
														holder.head = (ImageView) convertView.findViewById(R.id.head_recevice);
														holder.imgview = (ImageView) convertView.findViewById(R.id.imageview);
														holder.tv_group_nickname = (TextView) convertView.findViewById(R.id.tv_group_nickname);
													} else {
														holder = (ViewHolder) convertView.getTag();
													}
													// Each field is read before the cursor moves to the
													// previous row for the date check, because that move
													// leaves the cursor on position - 1.
													c.moveToPosition(position);
													String time = c.getString(c.getColumnIndex("time"));
													final String from = c.getString(c.getColumnIndex("from_account"));
													final String body = c.getString(c.getColumnIndex("body"));
													String status = c.getString(c.getColumnIndex("msgstatus"));
													// A date header appears only when this row's
													// formatted day differs from the previous row's; row
													// 0 always shows one. Two consecutive messages on
													// the same day hide the second header.
													if (position != 0) {
														c.moveToPosition(position - 1);
														String time_before = c.getString(c.getColumnIndex("time"));
														if (DateUtil.getRecentTimeMM_dd(time).equals(DateUtil.getRecentTimeMM_dd(time_before))) {
															holder.time.setVisibility(View.GONE);
														} else {
															holder.time.setVisibility(View.VISIBLE);
															holder.time.setText(DateUtil.getRecentTimeMM_dd(time));
														}
													} else {
														holder.time.setVisibility(View.VISIBLE);
														holder.time.setText(DateUtil.getRecentTimeMM_dd(time));
													}
													// Both the avatar and the nickname are looked up in
													// the contacts provider by the normalized sender
													// account, so each receive row runs two queries
													// while binding.
													mImageLoader.displayImage(getHeadviewByAccount(filterAccount(from)), holder.head, options);
													holder.tv_group_nickname.setText(getNickNameByAccount(filterAccount(from)));
													if (null != body) {
														// A body that contains Constants.PATH is treated as
														// a local image file and shown as a thumbnail. Any
														// other body is shown as text.
														if (body.contains(Constants.PATH)) {
															holder.imgview.setVisibility(View.VISIBLE);
															holder.body.setVisibility(View.GONE);
															holder.imgview.setImageBitmap(ImageUtil.createImageThumbnail(body, 90 * 1000));
															holder.imgview.setOnClickListener(new View.OnClickListener() {
																@Override
																public void onClick(View v) {
																	// The detail screen gets the path plus the
																	// thumbnail's on-screen position and size.
																	// overridePendingTransition(0, 0) turns off the
																	// default animation.
																	Intent intent = new Intent(GroupChatActivity.this, SpaceImageDetailActivity.class);
																	intent.putExtra("url", body);
																	int[] location = new int[2];
																	holder.imgview.getLocationOnScreen(location);
																	intent.putExtra("locationX", location[0]);
																	intent.putExtra("locationY", location[1]);
																	intent.putExtra("width", holder.imgview.getWidth());
																	intent.putExtra("height", holder.imgview.getHeight());
																	startActivity(intent);
																	overridePendingTransition(0, 0);
																}
															});
														} else {
															holder.imgview.setVisibility(View.GONE);
															holder.body.setVisibility(View.VISIBLE);
															holder.body.setText(body);
														}
													}

												} else {
													final ViewHolder holder;
													if (null == convertView) {
														convertView = View.inflate(GroupChatActivity.this, R.layout.item_groupchat_send_1, null);
														holder = new ViewHolder();
														convertView.setTag(holder);
														holder.time = (TextView) convertView.findViewById(R.id.time);
														holder.body = (TextView) convertView.findViewById(R.id.content);
														holder.head = (ImageView) convertView.findViewById(R.id.head_send);
														holder.imgview = (ImageView) convertView.findViewById(R.id.imageview);
														holder.msg_staus_text = (ProgressBar) convertView.findViewById(R.id.msg_staus_text);
														holder.msg_staus_image = (ProgressBar) convertView.findViewById(R.id.msg_staus_image);
														holder.ll_text = (LinearLayout) convertView.findViewById(R.id.ll_text);
														holder.ll_image = (LinearLayout) convertView.findViewById(R.id.ll_image);

													} else {
														holder = (ViewHolder) convertView.getTag();
													}
													c.moveToPosition(position);
													String time = c.getString(c.getColumnIndex("time"));
													final String from = c.getString(c.getColumnIndex("from_account"));
													final String body = c.getString(c.getColumnIndex("body"));
													String status = c.getString(c.getColumnIndex("msgstatus"));
													if (position != 0) {
														c.moveToPosition(position - 1);
														String time_before = c.getString(c.getColumnIndex("time"));
														if (DateUtil.getRecentTimeMM_dd(time).equals(DateUtil.getRecentTimeMM_dd(time_before))) {
															holder.time.setVisibility(View.GONE);
														} else {
															holder.time.setVisibility(View.VISIBLE);
															holder.time.setText(DateUtil.getRecentTimeMM_dd(time));
														}
													} else {
														holder.time.setVisibility(View.VISIBLE);
														holder.time.setText(DateUtil.getRecentTimeMM_dd(time));
													}
													// Send rows show the sender's avatar but no nickname
													// line.
													mImageLoader.displayImage(getHeadviewByAccount(filterAccount(from)), holder.head, options);
													if (null != body) {
														if (body.contains(Constants.PATH)) {
															holder.ll_text.setVisibility(View.GONE);
															holder.ll_image.setVisibility(View.VISIBLE);
															holder.imgview.setVisibility(View.VISIBLE);
															holder.body.setVisibility(View.INVISIBLE);
															// A msgstatus of "1" hides the spinner. saveMessage
															// writes "0", so a newly saved message shows a
															// spinner until its row is updated to "1".
															if (status.equals("1")) {
																holder.msg_staus_image.setVisibility(View.INVISIBLE);
															} else {
																holder.msg_staus_image.setVisibility(View.VISIBLE);
															}
															holder.imgview.setImageBitmap(ImageUtil.createImageThumbnail(body, 90 * 1000));
															holder.imgview.setOnClickListener(new View.OnClickListener() {
																@Override
																public void onClick(View v) {
																	Intent intent = new Intent(GroupChatActivity.this, SpaceImageDetailActivity.class);
																	intent.putExtra("url", body);
																	int[] location = new int[2];
																	holder.imgview.getLocationOnScreen(location);
																	intent.putExtra("locationX", location[0]);
																	intent.putExtra("locationY", location[1]);
																	intent.putExtra("width", holder.imgview.getWidth());
																	intent.putExtra("height", holder.imgview.getHeight());
																	startActivity(intent);
																	overridePendingTransition(0, 0);
																}
															});
														} else {
															holder.ll_text.setVisibility(View.VISIBLE);
															holder.ll_image.setVisibility(View.GONE);
															holder.imgview.setVisibility(View.INVISIBLE);
															holder.body.setVisibility(View.VISIBLE);
															holder.body.setText(body);
															if (status.equals("1")) {
																holder.msg_staus_text.setVisibility(View.INVISIBLE);
															} else {
																holder.msg_staus_text.setVisibility(View.VISIBLE);
															}
														}
													}
												}
												return super.getView(position, convertView, parent);
											}
										};
										mListView.setAdapter(mAdapter);
										// Scrolls to the newest message once the list is attached.
										mListView.setSelection(mAdapter.getCount() - 1);
									}
								});
							}
						}.start();
					} else {
						// With no rows the cursor is not kept; the next provider change queries
						// again.
						c.close();
					}
				}
			});
		}
	}

	/**
	 * Runs on a worker thread. The body is read from the EditText there, and the field is cleared
	 * later on the UI thread.
	 */
	public void sendText() {
		ThreadUtils.runInThread(new Runnable() {
			public void run() {
				final String body = mEtBody.getText().toString();
				Message msg = new Message();
				msg.setFrom(Constants.ACCOUNT);
				// Addressed to Constants.TO as a chat message; the room itself is named only by
				// the GroupChatExtension.
				msg.setTo(Constants.TO);
				msg.setBody(body);
				msg.setType(Message.Type.chat);
				msg.addExtension(new GroupChatExtension(mClickRoomID));
				Log.e("发送群聊文字消息的格式",msg.toXML());
				try {
					Log.e("正常发送文字 Constants.TO", Constants.TO);
					Log.e("正常发送文字mClickAccount", mClickAccount);
					XmppConnection.getInstance().sendMsg(msg, "0");
					// Saving comes after the send, so a throwing send skips it and the retry path
					// saves instead. The packet id is stored as msgid.
					saveMessage(mClickRoomID, msg, msg.getPacketID() + "");
					new Thread() {
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mEtBody.setText("");
								}
							});
						}
					}.start();
				} catch (Exception e) {
					// The message is already built, so the retry timer resends the same object and
					// packet id.
					XmppConnection.autoLogin();
					autoSendIfFail(msg);
					Log.e("chatdev","发送失败"+ e);
				}
			}
		});
	}

	/**
	 * Opens the picture source picker with type 1 and request code 3, the code onActivityResult
	 * handles. The static CropImageActivity.isAutoSend flag is set first.
	 */
	public void takePicBtn() {
		Intent intent = new Intent();
		CropImageActivity.isAutoSend = true;
		intent.setClass(GroupChatActivity.this, PicSrcPickerActivity.class);
		intent.putExtra("type", 1);
		startActivityForResult(intent, 3);
	}

	/**
	 * Same as takePicBtn but with type 2.
	 */
	public void chosePicBtn() {
		Intent intent = new Intent();
		CropImageActivity.isAutoSend = true;
		intent.setClass(GroupChatActivity.this, PicSrcPickerActivity.class);
		intent.putExtra("type", 2);
		startActivityForResult(intent, 3);
	}

	/**
	 * Toggles the picture panel between GONE and VISIBLE and hides the soft keyboard. The
	 * INVISIBLE state is left unchanged.
	 */
	public void send_pic() {
		if (mPicLayout.getVisibility() == View.GONE) {
			mPicLayout.setVisibility(View.VISIBLE);
		} else if (mPicLayout.getVisibility() == View.VISIBLE) {
			mPicLayout.setVisibility(View.GONE);
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
				case 3:
					// The picker returns the image name, its Base64 data and a local path; only a
					// non-null imgName leads to a send.
					String imgName = data.getStringExtra("imgName");
					String base64String = data.getStringExtra("base64String");
					String imgPath = data.getStringExtra("imgPath");
					Log.e("处理后的图片：",String.valueOf(imgName));
					Log.e("处理后的图片：",String.valueOf(base64String));
					Log.e("处理后的图片：",String.valueOf(imgPath));
					if(imgName != null){
					// The two messages are split: the sent one carries the name plus Base64 data,
					// while the saved one carries the local path, which the list shows through its
					// Constants.PATH check.
					final Message msgsendImg = new Message();   // 获取发送图片的消息object
					final Message msgsaveImg = new Message();   // 获取保存图片的消息object

					msgsaveImg.setFrom(Constants.ACCOUNT);
					msgsaveImg.setTo(mClickAccount);
					msgsaveImg.setBody(imgPath);
					msgsaveImg.setType(Message.Type.chat);
					msgsaveImg.addExtension(new GroupChatExtension(mClickRoomID));
					try {
						msgsendImg.setFrom(Constants.ACCOUNT);
						msgsendImg.setTo(Constants.TO);
						Log.e("正常发送图片 Constants.TO", Constants.TO);
						Log.e("正常发送图片mClickAccount", mClickAccount);
						msgsendImg.setBody(imgName);
						msgsendImg.setType(Message.Type.chat);
						msgsendImg.addExtension(new GroupChatExtension(mClickRoomID));
						Log.e("发送群聊图片消息的格式",msgsendImg.toXML());
						// The image data travels as an "imgData" parameter alongside the message.
						XmppConnection.getInstance().sendMsgWithParms(msgsendImg,new String[]{"imgData"},new Object[]{base64String} , 1);
						// The stored row uses the sent message's packet id, not the id of
						// msgsaveImg.
						saveMessage(mClickRoomID, msgsaveImg, msgsendImg.getPacketID() + "");
					} catch (Exception e) {
						XmppConnection.autoLogin();
						autoSendIfFail(msgsaveImg, msgsendImg,base64String);
						Log.e("chatdev","图片发送失败"+ e);
						e.printStackTrace();
					}
					}
                    break;
			default:
				break;
		}}
	}

	/**
	 * Inserts one outgoing row with msgstatus "0" and status "offline". Both accounts are
	 * normalized, and the time comes from DateUtil.
	 */
	private void saveMessage(String sessionAccount, Message msg, String msgID) {
		ContentValues values = new ContentValues();

		String from = msg.getFrom();
		from = filterAccount(from);
		String to = msg.getTo();
		to = filterAccount(to);
		values.put("from_account", from);
		values.put("to_account", to);
		values.put("body", msg.getBody());
		values.put("status", "offline");
		values.put("roomname", mClickRoomNickName);
		values.put("type", Constants.GROUPCHAT);
		values.put("time", DateUtil.now_MM_dd_HH_mm_ss());
		values.put("msgid", msgID);
		values.put("msgstatus", "0");
		values.put("session_account", sessionAccount);
		MyApplication.appContext.getContentResolver().insert(SmsProvider.URI_SMS, values);
	}

	private String filterAccount(String account) {
		// Keeps the part before the first '@' and appends Constants.SERVER_NAME, so "user1@x/res"
		// becomes "user1@" plus the server name. An account without '@' gives indexOf -1 and
		// substring throws.
		return account.substring(0, account.indexOf("@")) + "@" + Constants.SERVER_NAME;
	}


	/**
	 * notifyForDescendants is true, so changes reported on any URI under URI_SMS also reach the
	 * observer.
	 */
	public void registerContentObserver() {
		getContentResolver().registerContentObserver(SmsProvider.URI_SMS, true, mMyContentObserver);
	}

	public void unRegisterContentObserver() {
		getContentResolver().unregisterContentObserver(mMyContentObserver);
	}

	class MyContentObserver extends ContentObserver {

		public MyContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			// Reacts to any change in the provider, not only this room's rows, by refreshing the
			// list.
			setAdapterOrNotify();
			super.onChange(selfChange, uri);
		}

	}

	@Override
	protected void onDestroy() {
		// Unregistering comes first, so no late onChange can requery the cursor after it is
		// closed.
		unRegisterContentObserver();
		if (mAdapter != null) {
			mAdapter.getCursor().close();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Every time the screen leaves the foreground, msgnum for this room is set to "0" in the
		// new-message provider.
		ContentValues valuesUpdate = new ContentValues();
		valuesUpdate.put("session_account", mClickRoomID);
		valuesUpdate.put("msgnum", "0");
		MyApplication.appContext.getContentResolver().update(NewMsgProvider.URI_NEWMSG, valuesUpdate, "session_account=?", new String[] { mClickRoomID });
		super.onPause();
	}
	/**
	 * Returns the first matching contact's nickname, or "" when no contact has this account.
	 */
	public String getNickNameByAccount(String account) {
		String nickName = "";
		Cursor c = getContentResolver().query(ContactsProvider.URI_CONTACT, null, "account=?", new String[] { account }, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			nickName = c.getString(c.getColumnIndex("nickname"));
		}
		c.close();
		return nickName;
	}
	/**
	 * Returns "" when no contact matches; the ImageLoader then uses the empty-URI drawable from
	 * options.
	 */
	public String getHeadviewByAccount(String account) {
		String headViewUrl = "";
		Cursor c = getContentResolver().query(ContactsProvider.URI_CONTACT, null, "account=?", new String[] { account }, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			headViewUrl = c.getString(c.getColumnIndex("avatar"));
		}
		c.close();
		return headViewUrl;
	}

	/**
	 * Retries a text message on a java.util.Timer thread, first after one second and then every
	 * second. Each run reconnects and logs in if the static connection is null, then sets the
	 * receiver and sends. A success saves the message, clears the input and cancels the timer.
	 * Three failed runs, or three runs skipped while isLeaving is true, end with the failure
	 * toast.
	 */
	public void autoSendIfFail(final Message msg) {
		ToastUtils.showToastSafe(this, "发送中..");
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			int	count	= 0;
			boolean	sent	= false;

			@Override
			public void run() {
				try {
					count++;
					Log.e("掉线情况","我曹不进去");
					if (!isLeaving) {
						Log.e("掉线情况","我曹，没进来");
						if (XmppConnection.connection == null) {
							XmppConnection.getInstance().getConnection();
							XmppConnection.getInstance().login(Constants.USER_NAME, Constants.PWD);
						}
						Log.e("断线重发文字Constants.TO", Constants.TO);
						// The receiver is the local part of Constants.TO before '@'.
						XmppConnection.getInstance().setReceiver(Constants.TO.substring(0, Constants.TO.indexOf("@")),chatType);
						XmppConnection.getInstance().sendMsg(msg, "0");
						saveMessage(mClickRoomID, msg, msg.getPacketID() + "");
						new Thread() {
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mEtBody.setText("");
									}
								});
							}
						}.start();
						sent = true;
						timer.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("掉线情况","发送文字失败"+e);
				} finally {
					Log.e("muc", "autosend      " + count);
					// count goes up on every run, so the third run always ends the retries; a
					// failure is shown unless that run sent the message.
					if (count > 2 && !sent) {
						ToastUtils.showToastSafe(GroupChatActivity.this, "发送失败");
						Log.e("掉线情况","发送文字失败"+count);
						timer.cancel();
					}

				}
			}
		};
		timer.schedule(task, 1 * 1000, 1000);
	}

	/**
	 * The image version of the retry above. It sends msgsend with its Base64 data and the resend
	 * flag 0, and stores msgsave under msgsend's packet id, as onActivityResult does.
	 */
	public void autoSendIfFail(final Message msgsave,final Message msgsend,final String base64String) {
		ToastUtils.showToastSafe(this, "发送中..");
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			int	count	= 0;
			boolean	sent	= false;

			@Override
			public void run() {
				try {
					count++;
					Log.e("掉线情况","图片我曹不进去");
					if (!isLeaving) {
						Log.e("掉线情况","图片我曹，没进来");
						if (XmppConnection.connection == null) {
							XmppConnection.getInstance().getConnection();
							XmppConnection.getInstance().login(Constants.USER_NAME, Constants.PWD);
						}

						Log.e("断线重发图片mClickAccount", mClickAccount);
						Log.e("断线重发图片Constants.TO", Constants.TO);

						XmppConnection.getInstance().setReceiver(Constants.TO.substring(0, Constants.TO.indexOf("@")),chatType);  //这时候设置接收者给to

						XmppConnection.getInstance().sendMsgWithParms(msgsend,new String[]{"imgData"},new Object[]{base64String} , 0);   //0表示断线重发，1表示第一次
						saveMessage(mClickRoomID, msgsave, msgsend.getPacketID() + "");
						new Thread() {
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mEtBody.setText("");
									}
								});
							}
						}.start();
						sent = true;
						timer.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("掉线情况","图片失败"+e);
				} finally {
					Log.e("muc", "autosend      " + count);
					// The same three-run limit as the text retry: count is 3 on the third run, and
					// without a success the timer is cancelled there.
					if (count > 2 && !sent) {
						ToastUtils.showToastSafe(GroupChatActivity.this, "发送失败");
						Log.e("掉线情况","图片失败"+count);
						timer.cancel();
					}

				}
			}
		};
		timer.schedule(task, 1 * 1000, 1000);
	}

}
