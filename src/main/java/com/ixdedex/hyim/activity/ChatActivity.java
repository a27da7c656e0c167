/*
 * Shows a one-to-one chat with the account passed in the intent, sends text and picture messages
 * over the XMPP connection, and keeps the message list in step with the local message table. Each
 * send goes out through XmppConnection and is then inserted into SmsProvider as a pending row. The
 * content observer registered in init reacts to table changes by calling setAdapterOrNotify, which
 * builds the cursor adapter on the first non-empty query and requeries it after that. The peer's
 * nickname and avatar come from the contacts provider, which is filled from the peer's vCard the
 * first time the peer is seen. A failed send starts a reconnect and a timer that makes at most
 * three timed runs, one per second; pausing the screen zeroes the peer's unread count, and
 * destroying it unregisters the observer and closes the list cursor.
 */
package com.ixdedex.hyim.activity;

import android.Manifest;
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
import com.ixdedex.hyim.utils.StringUtil;
import com.ixdedex.hyim.utils.ThreadUtils;
import com.ixdedex.hyim.utils.ToastUtils;
import com.ixdedex.hyim.view.expression.ExpressionUtil;
import com.ixdedex.hyim.view.expression.ExpressionView;
import com.ixdedex.hyim.xmpp.XmppConnection;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.VCard;

/**
 * @description 聊天界面
 */
public class ChatActivity extends ActionBarActivity {

	EditText mEtBody;
	Button mBtnSend;
	Button btnSendPic;
	Button mTakePicBtn;
	Button mChosePicBtn;
	LinearLayout mPicLayout;
	TextView mTitle;
	private Button btn_back;
	private LinearLayout ll_btn_back;
	private ExpressionView expView;
	private ImageView iv_expBtn;
	private CursorAdapter mAdapter;
	ListView mListView;
	/**
	 * Passed to each setReceiver call in this class and never reassigned here.
	 */
	private int chatType = 0;
	Handler myhandler = new Handler();
	/**
	 * Created during construction, so its no-argument Handler binds to the main thread's looper;
	 * onChange, and with it setAdapterOrNotify, therefore runs on the main thread.
	 */
	MyContentObserver mMyContentObserver = new MyContentObserver(new Handler());
	/**
	 * Peer account from the CLICKACCOUNT extra, read in init; every place that slices it up to '@'
	 * requires it to contain '@'.
	 */
	private String mClickAccount;
	/**
	 * Filled by saveUserInfo from the contacts table or the peer's vCard, and replaced in initView
	 * by the part of the account before '@' when it is still null or empty.
	 */
	private String mClickNickName;
	private ImageLoader mImageLoader;
	DisplayImageOptions options; // 设置图片显示相关参数
	public static final String CLICKACCOUNT = "clickAccount";
	public static final String CLICKNICKNAME = "clickNickName";
	/**
	 * Read by the retry timers: while true, a timed run skips the send but still counts toward its
	 * three-run limit.
	 */
	public static boolean isLeaving = false;

	/**
	 * Keeps the soft keyboard hidden on entry, then runs setup in a fixed order: init fills
	 * mClickNickName, which initView reads for the title; initView finds the views that initData
	 * and the listeners use; only then are the listeners attached.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 软键盘
		setContentView(R.layout.activity_chat);
		init();
		initView();
		initData();
		initListener();
		clickListener();
	}

	/**
	 * Routes the send, camera, picture-toggle and gallery buttons to their handlers; the back area
	 * just finishes the activity.
	 */
	private void clickListener() {
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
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
			public void onClick(View view) {
				send_pic();
			}
		});
		mChosePicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chosePicBtn();
			}
		});
		ll_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Registers the observer first so that message inserts from here on refresh the list. It then
	 * resolves the peer's nickname with a synchronous contacts lookup or vCard load, and sets up
	 * the image loader used for avatars.
	 */
	private void init() {
		registerContentObserver();
		mClickAccount = getIntent().getStringExtra(CLICKACCOUNT);
		saveUserInfo(mClickAccount);
		// 异步加载数据的实现实现
		mImageLoader = ImageLoader.getInstance();
		// Initializes the shared loader with default settings. The options built below set what it
		// shows while loading, for an empty avatar URL and on failure, and cache results in memory
		// and on disk.
		mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// 设置显示图片相关参数
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.moren)
				.showImageForEmptyUri(R.drawable.moren)
				.showImageOnFail(R.drawable.moren).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.listView);
		mEtBody = (EditText) findViewById(R.id.et_body);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		btnSendPic = (Button) findViewById(R.id.btn_send_pic);
		mTakePicBtn = (Button) findViewById(R.id.takePicBtn);
		mChosePicBtn = (Button) findViewById(R.id.chosePicBtn);
		mPicLayout = (LinearLayout) findViewById(R.id.picLayout);
		btn_back = (Button) findViewById(R.id.btn_back);
		ll_btn_back = (LinearLayout) findViewById(R.id.ll_btn_back);
		iv_expBtn = (ImageView) findViewById(R.id.iv_expBtn);
		expView = (ExpressionView) findViewById(R.id.expView);
		// Hands the input box to the expression panel.
		expView.setEditText(mEtBody);

		// When neither the contacts row nor the vCard gave a nickname, the title falls back to the
		// account text before '@'. An account with no '@' makes indexOf return -1 and substring
		// throw.
		if (mClickNickName == null || mClickNickName.equals("")) {
			mClickNickName = mClickAccount.substring(0,
					mClickAccount.indexOf("@"));
		}
		mTitle.setText("与 " + mClickNickName + " 的私信");

		// Registers the peer with the shared connection by nickname here; sendText registers it
		// again by the account's local part before each send.
		XmppConnection.getInstance().setReceiver(mClickNickName, chatType);
	}

	private void initData() {
		setAdapterOrNotify();
	}

	private void initListener() {
		mEtBody.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		mEtBody.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// An empty box swaps the send button for the picture button. Any typed text shows
				// the send button instead and closes the picture panel.
				if ("".equals(mEtBody.getText().toString())) {
					mBtnSend.setVisibility(View.INVISIBLE);
					btnSendPic.setVisibility(View.VISIBLE);
				} else {
					mBtnSend.setVisibility(View.VISIBLE);
					btnSendPic.setVisibility(View.INVISIBLE);
					mPicLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		iv_expBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the expression panel. Opening it first hides the soft keyboard and
				// closes the picture panel, so only one input panel shows at a time.
				if (expView.getVisibility() == View.GONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					expView.setVisibility(View.VISIBLE);
					mPicLayout.setVisibility(View.GONE);
				} else {
					expView.setVisibility(View.GONE);
				}
			}
		});
	}

	// 设置显示消息
	private void setAdapterOrNotify() {
		// The first successful query builds the adapter; every later change only requeries that
		// cursor and scrolls to its last row. If the first query finds no rows, it is closed and the
		// adapter stays null, so the next change to the message table runs the query again.
		if (mAdapter != null) {
			// Requerying the existing cursor reloads the same selection, so rows inserted by
			// saveMessage appear. Selecting the last index shows the newest message because rows
			// are ordered by time ascending.
			final Cursor c = mAdapter.getCursor();
			c.requery();
			mListView.setSelection(c.getCount() - 1);
		} else {
			// The first query runs on a worker thread; the adapter is built and attached back on
			// the main thread.
			ThreadUtils.runInThread(new Runnable() {
				@Override
				public void run() {
					// Selects chat-type rows in either direction between Constants.ACCOUNT and
					// mClickAccount, oldest first. Both account strings must match the form
					// saveMessage stores: the part before '@', then '@' and SERVER_NAME.
					final Cursor c = getContentResolver().query(
							SmsProvider.URI_SMS,
							null,
							"type=? and ((from_account = ? and to_account=?)or(from_account = ? and to_account= ? ))",
							new String[] { Constants.CHAT, Constants.ACCOUNT,
									mClickAccount, mClickAccount,
									Constants.ACCOUNT }, "time ASC");
					if (c.getCount() >= 1) {
						// 有接发消息的记录
						new Thread() {
							public void run() {
								// runOnUiThread posts the adapter creation to the main thread; the
								// surrounding Thread only makes that post.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The adapter keeps c, the cursor from the query above,
										// and every method below reads rows through c directly,
										// moving its position as needed.
										mAdapter = new CursorAdapter(
												ChatActivity.this, c) {
											// View type ids; they must stay between 0 and
											// getViewTypeCount() - 1.
											public static final int SEND = 0;
											public static final int RECEIVE = 1;

											@Override
											public void bindView(View view,
                                                                 Context context, Cursor cursor) {
											}

											@Override
											public int getItemViewType(
                                                    final int position) {
												// A row is SEND when its sender equals
												// Constants.ACCOUNT. This lets ListView recycle send
												// layouts only into send rows and receive layouts
												// only into receive rows.
												c.moveToPosition(position);
												String fromAccount = c.getString(c
														.getColumnIndex("from_account"));
												if (Constants.ACCOUNT
														.equals(fromAccount)) {
													return SEND;
												} else {
													return RECEIVE;
												}
											}

											@Override
											public int getViewTypeCount() {
												// BaseAdapter reports one type, so this returns 2,
												// covering SEND (0) and RECEIVE (1).
												return super.getViewTypeCount() + 1;
											}

											// Caches child views per row layout. The receive
											// layout fills only time, body, head and imgview; the
											// send layout also fills the progress bars and the
											// text and image containers.
											class ViewHolder {
												TextView time, body;
												ImageView head;
												ImageView imgview;
												ProgressBar msg_staus_text;
												ProgressBar msg_staus_image;
												LinearLayout ll_text;
												LinearLayout ll_image;
											}

											@Override
											public View getView(
                                                    final int position,
                                                    View convertView,
                                                    ViewGroup parent) {

												// Builds the whole row here instead of in newView
												// and bindView. A recycled convertView already has
												// the matching layout because getItemViewType picks
												// one layout per type.
												if (getItemViewType(position) == RECEIVE) {

													ViewHolder holder = null;
													// A fresh view is inflated and its holder stored as
													// the tag, while a reused view hands back its
													// holder, so lookups by id happen once per view.
													if (convertView == null) {
														convertView = View
																.inflate(
																		ChatActivity.this,
																		R.layout.item_chat_receive,
																		null);
														holder = new ViewHolder();
														convertView.setTag(holder);
														holder.time = (TextView) convertView
																.findViewById(R.id.time);
														holder.body = (TextView) convertView
																.findViewById(R.id.content);
														holder.head = (ImageView) convertView
																.findViewById(R.id.head_recevice);
														holder.imgview = (ImageView) convertView
																.findViewById(R.id.imageview);
													} else {
														holder = (ViewHolder) convertView
																.getTag();
													}

													// The cursor must be moved back to this row, because
													// getItemViewType and other rows' getView calls move
													// the shared cursor.
													c.moveToPosition(position);
													String time = c.getString(c
															.getColumnIndex("time"));
													String from = c.getString(c
															.getColumnIndex("from_account"));
													final String body = c
															.getString(c
																	.getColumnIndex("body"));
													// The date header shows only when this row's
													// formatted time differs from the previous row's,
													// and the first row always shows it. For example,
													// two consecutive rows whose times format to the
													// same getRecentTimeMM_dd string share one header.
													if (position != 0) {
														c.moveToPosition(position - 1);
														String time_before = c.getString(c
																.getColumnIndex("time"));
														if (DateUtil
																.getRecentTimeMM_dd(
																		time)
																.equals(DateUtil
																		.getRecentTimeMM_dd(time_before))) {
															holder.time
																	.setVisibility(View.GONE);
														} else {
															holder.time
																	.setVisibility(View.VISIBLE);
															holder.time
																	.setText(DateUtil
																			.getRecentTimeMM_dd(time));
														}
													} else {
														holder.time
																.setVisibility(View.VISIBLE);
														holder.time
																.setText(DateUtil
																		.getRecentTimeMM_dd(time));
													}

													// The avatar URL comes from the contacts row for the
													// sender, normalized by filterAccount. An unknown
													// sender gives an empty URL, which the display
													// options map to the placeholder image.
													mImageLoader
															.displayImage(
																	getHeadviewByAccount(filterAccount(from)),
																	holder.head,
																	options);

													// A row with a null body skips all the content setup
													// below.
													if (body != null) {
														// Bodies holding Constants.PATH are the local image
														// paths saved by onActivityResult, so they render as
														// a thumbnail that opens the full image. Any other
														// body is treated as text.
														if (body.contains(Constants.PATH)) {
															// 图片信息
															holder.imgview
																	.setVisibility(View.VISIBLE);
															holder.body
																	.setVisibility(View.GONE);
															holder.imgview
																	.setImageBitmap(ImageUtil
																			.createImageThumbnail(
																					body,
																					90000));
															final ViewHolder finalHolder = holder;
															holder.imgview
																	.setOnClickListener(new View.OnClickListener() {
																		@Override
																		public void onClick(
																				View v) {
																			// The detail screen gets the image path plus the
																			// thumbnail's on-screen position and size so it can
																			// animate from it. overridePendingTransition(0, 0)
																			// turns off the default window animation.
																			Intent intent = new Intent(
																					ChatActivity.this,
																					SpaceImageDetailActivity.class);
																			intent.putExtra(
																					"url",
																					body);
																			// 传递坐标和宽高的的数据，让它进行一个Activity之间的变换效果
																			int[] location = new int[2];
																			finalHolder.imgview
																					.getLocationOnScreen(location);
																			intent.putExtra(
																					"locationX",
																					location[0]);
																			intent.putExtra(
																					"locationY",
																					location[1]);
																			intent.putExtra(
																					"width",
																					finalHolder.imgview
																							.getWidth());
																			intent.putExtra(
																					"height",
																					finalHolder.imgview
																							.getHeight());

																			startActivity(intent);
																			overridePendingTransition(
																					0,
																					0);
																		}

																	});
														} else {
															holder.imgview
																	.setVisibility(View.GONE);
															holder.body
																	.setVisibility(View.VISIBLE);
															// A body containing the expression marker is
															// converted with Unicode2GBK and then turned into
															// styled text by ExpressionUtil; plain text is shown
															// as is.
															if (body.contains("[/f0")) {
																// 有表情
																holder.body
																		.setText(ExpressionUtil
																				.getText(
																						getApplicationContext(),
																						StringUtil.Unicode2GBK(body)));
															} else {
																// 无表情
																holder.body
																		.setText(body);
															}
														}
													}
												} else {
													// Follows the same steps as the receive branch on
													// the send layout, which also shows a progress bar
													// while the row's msgstatus is anything but "1".
													ViewHolder holder = null;
													if (convertView == null) {
														convertView = View
																.inflate(
																		ChatActivity.this,
																		R.layout.item_chat_send_1,
																		null);
														holder = new ViewHolder();
														convertView.setTag(holder);
														holder.time = (TextView) convertView
																.findViewById(R.id.time);
														holder.body = (TextView) convertView
																.findViewById(R.id.content);
														holder.head = (ImageView) convertView
																.findViewById(R.id.head_send);
														holder.imgview = (ImageView) convertView
																.findViewById(R.id.imageview);
														holder.msg_staus_text = (ProgressBar) convertView
																.findViewById(R.id.msg_staus_text);
														holder.msg_staus_image = (ProgressBar) convertView
																.findViewById(R.id.msg_staus_image);
														holder.ll_text = (LinearLayout) convertView
																.findViewById(R.id.ll_text);
														holder.ll_image = (LinearLayout) convertView
																.findViewById(R.id.ll_image);
													} else {
														holder = (ViewHolder) convertView
																.getTag();
													}
                                                    c.moveToPosition(position);
													String time = c.getString(c
															.getColumnIndex("time"));
													String from = c.getString(c
															.getColumnIndex("from_account"));
													final String body = c
															.getString(c
																	.getColumnIndex("body"));
													// msgstatus is read here, before the cursor moves to
													// the previous row for the date check.
													String status = c.getString(c
															.getColumnIndex("msgstatus"));
													if (position != 0) {
														c.moveToPosition(position - 1);
														String time_before = c.getString(c
																.getColumnIndex("time"));
														if (DateUtil
																.getRecentTimeMM_dd(
																		time)
																.equals(DateUtil
																		.getRecentTimeMM_dd(time_before))) {
															holder.time
																	.setVisibility(View.GONE);
														} else {
															holder.time
																	.setVisibility(View.VISIBLE);
															holder.time
																	.setText(DateUtil
																			.getRecentTimeMM_dd(time));
														}
													} else {
														holder.time
																.setVisibility(View.VISIBLE);
														holder.time
																.setText(DateUtil
																		.getRecentTimeMM_dd(time));
													}

													mImageLoader
															.displayImage(
																	getHeadviewByAccount(filterAccount(from)),
																	holder.head,
																	options);
													if (body != null) {
														// For images, the text container is hidden and the
														// image container shown, with its progress bar tied
														// to msgstatus. saveMessage writes "0", so a new row
														// shows the bar until its stored status becomes "1".
														if (body.contains(Constants.PATH)) {
															// 图片信息
															holder.ll_text
																	.setVisibility(View.GONE);
															holder.ll_image
																	.setVisibility(View.VISIBLE);
															holder.imgview
																	.setVisibility(View.VISIBLE);
															holder.body
																	.setVisibility(View.INVISIBLE);
															if (status
																	.equals("1")) {
																// 发送完成
																holder.msg_staus_image
																		.setVisibility(View.INVISIBLE);
															} else {
																// 发送中
																holder.msg_staus_image
																		.setVisibility(View.VISIBLE);
															}
															holder.imgview
																	.setImageBitmap(ImageUtil
																			.createImageThumbnail(
																					body,
																					90000));
															final ViewHolder finalHolder = holder;
															holder.imgview
																	.setOnClickListener(new View.OnClickListener() {
																		@Override
																		public void onClick(
																				View v) {
																			// Same hand-off to the detail screen as for received
																			// images.
																			Intent intent = new Intent(
																					ChatActivity.this,
																					SpaceImageDetailActivity.class);
																			intent.putExtra(
																					"url",
																					body);
																			// 传递坐标和宽高的的数据，让它进行一个Activity之间的变换效果
																			int[] location = new int[2];
																			finalHolder.imgview
																					.getLocationOnScreen(location);
																			intent.putExtra(
																					"locationX",
																					location[0]);
																			intent.putExtra(
																					"locationY",
																					location[1]);
																			intent.putExtra(
																					"width",
																					finalHolder.imgview
																							.getWidth());
																			intent.putExtra(
																					"height",
																					finalHolder.imgview
																							.getHeight());

																			startActivity(intent);
																			overridePendingTransition(
																					0,
																					0);
																		}

																	});
														} else {
															// Text rows show the text container and hide the
															// image one, with the text progress bar tied to
															// msgstatus in the same way.
															holder.ll_text
																	.setVisibility(View.VISIBLE);
															holder.ll_image
																	.setVisibility(View.GONE);
															holder.imgview
																	.setVisibility(View.INVISIBLE);
															holder.body
																	.setVisibility(View.VISIBLE);
															if (body.contains("[/f0")) {
																// 有表情
																Log.e("表情",
																		body);
																holder.body
																		.setText(ExpressionUtil
																				.getText(
																						getApplicationContext(),
																						StringUtil.Unicode2GBK(body)));
															} else {
																// 无表情
																holder.body
																		.setText(body);
															}
															if (status
																	.equals("1")) {
																// 发送完成
																holder.msg_staus_text
																		.setVisibility(View.INVISIBLE);
															} else {
																// 发送中
																holder.msg_staus_text
																		.setVisibility(View.VISIBLE);
															}
														}
													}
												}
												// CursorAdapter.getView moves the cursor back to
												// this position and only calls newView when the view
												// passed in is null. Here convertView is always set by
												// this point, so the null from newView is never
												// used, and the empty bindView leaves the fields set
												// above as they are.
												return super.getView(position,
														convertView, parent);
											}

											@Override
											public View newView(Context context,
                                                                Cursor cursor, ViewGroup parent) {
												return null;
											}
										};
                                        // Attached on the main thread; selecting the last index
                                        // scrolls to the newest message.
                                        mListView.setAdapter(mAdapter);
										mListView.setSelection(mAdapter
												.getCount() - 1);
									}
								});
							}
						}.start();
					} else {
						c.close();
					}
				}
			});
		}
	}

	/**
	 * 发送文本消息
	 */
	public void sendText() {
		// Runs the whole send on a worker thread. It connects and logs in when there is no
		// connection, registers the peer by its local part, sends, then saves a pending row whose
		// insert refreshes the list.
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				if (XmppConnection.connection == null) {
					XmppConnection.getInstance().getConnection();
					XmppConnection.getInstance().login(
							Constants.USER_NAME, Constants.PWD);
				}
				XmppConnection.getInstance().setReceiver(
						mClickAccount.substring(0, mClickAccount.indexOf("@")),
						chatType);
				// The box is cleared only after a successful send and save, so a failing send
				// keeps the text on screen while the retry timer runs.
				String body = mEtBody.getText().toString();

				final Message msg = new Message();
				msg.setFrom(Constants.ACCOUNT);
				msg.setTo(mClickAccount);
				msg.setBody(body);
				msg.setType(Message.Type.chat);
				Log.e("发送消息的格式", msg.toXML());
				try {
					XmppConnection.getInstance().sendMsg(msg, "0");
					// The row is keyed by the packet id read after sendMsg; string concatenation
					// turns a null id into "null".
					saveMessage(msg.getTo(), msg, msg.getPacketID() + "");
					new Thread() {
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mEtBody.setText("");
								};
							});
						};
					}.start();
				} catch (Exception e) {// 网络问题，处理自动登录，自动发送
					// Any exception from sending or saving starts a reconnect and the timed retry
					// with the same Message object.
					XmppConnection.autoLogin();
					autoSendIfFail(msg);
					Log.e("wangwu", "发送失败" + e);
				}
			}
		});
	}

	/**
	 * 拍照按钮按下后处理
	 */
	public void takePicBtn() {
		// Both picture buttons open the same picker with request code 3: type 1 here, type 2 in
		// chosePicBtn. Each first raises the crop screen's isAutoSend flag, and the result comes
		// back in onActivityResult.
		Intent intent = new Intent();
		CropImageActivity.isAutoSend = true;
		intent.setClass(this, PicSrcPickerActivity.class);
		intent.putExtra("type", 1);
		startActivityForResult(intent, 3);
	}

	/**
	 * 选择图片按钮按下后处理
	 */
	public void chosePicBtn() {
		// Same as takePicBtn except that it builds the intent from the application context and
		// passes type 2.
		Intent intent = new Intent();
		CropImageActivity.isAutoSend = true;
		intent.setClass(getApplicationContext(), PicSrcPickerActivity.class);
		intent.putExtra("type", 2);
		startActivityForResult(intent, 3);
	}

	/**
	 * 描述：发送图片的按钮按下后处理
	 */
	public void send_pic() {
		// Toggles the picture panel between GONE and VISIBLE, leaving an INVISIBLE panel
		// unchanged. The soft keyboard is hidden either way.
		if (mPicLayout.getVisibility() == View.GONE) {
			// 显示图片选择布局
			mPicLayout.setVisibility(View.VISIBLE);
		} else if (mPicLayout.getVisibility() == View.VISIBLE) {
			mPicLayout.setVisibility(View.GONE);
		}
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 描述：接收处理完的图片数据并发送
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
		// A cancelled pick sends nothing.
		if (RESULT_OK == resultCode) {
			// Only request code 3, used by both picture buttons, is handled.
			switch (requestCode) {
			case 3:
				// The picker returns the image name, its Base64 data and its local path. Without a
				// name nothing is sent or saved.
				String imgName = data.getStringExtra("imgName");
				String base64String = data.getStringExtra("base64String");// 从这里取到图片字符串发送
				String imgPath = data.getStringExtra("imgPath");
				Log.e("处理后的图片名称：", imgName + "");
				Log.e("处理后的图片字符串：", base64String + "");
				Log.e("处理后的图片路劲：", imgPath + "");
				if (imgName != null) {
					// Builds two messages. msgsend carries the image name as its body and the
					// Base64 data as the imgData parameter. msgsave holds the local path as its
					// body, so the list finds Constants.PATH in it and draws a thumbnail.
					Message msgsend = new Message();
					Message msgsave = new Message();
					msgsave.setFrom(Constants.ACCOUNT);
					msgsave.setTo(mClickAccount);
					msgsave.setBody(imgPath);
					msgsave.setType(Message.Type.chat);
					try {
						msgsend.setFrom(Constants.ACCOUNT);
						msgsend.setTo(mClickAccount);
						msgsend.setType(Message.Type.chat);
						msgsend.setBody(imgName);
						XmppConnection.getInstance().sendMsgWithParms(msgsend,
								new String[] { "imgData" },
								new Object[] { base64String }, 0);
						// The saved row is keyed by the sent message's packet id, linking the
						// local-path row to the packet that went out. Unlike sendText, this send
						// runs on the thread that delivers the result.
						saveMessage(mClickAccount, msgsave,
								msgsend.getPacketID() + "");
					} catch (Exception e) {// 网络问题，处理自动登录，自动发送
						XmppConnection.autoLogin();
						// On failure, both messages and the Base64 data go to the retry timer,
						// which repeats the send and then the save.
						autoSendIfFail(msgsave, msgsend, base64String);
					}
				}
				break;
			}
		}
	}

	/**
	 * 保存消息到数据库
	 */
	private void saveMessage(String sessionAccount, Message msg, String msgID) {
		// Normalizes both accounts with filterAccount so stored rows match queries that use that
		// form. It records every message as pending: msgstatus "0" makes the send layouts show a
		// progress bar. The time comes from DateUtil.now_MM_dd_HH_mm_ss, which the list later
		// formats for its date headers.
		ContentValues values = new ContentValues();
		Log.e("消息ID", msg.getPacketID() + "");
		String from = msg.getFrom();
		from = filterAccount(from);
		String to = msg.getTo();
		to = filterAccount(to);
		values.put("from_account", from);
		values.put("to_account", to);
		values.put("body", msg.getBody());
		values.put("status", "offline");
		values.put("roomname", "noRoomName");
		values.put("type", Constants.CHAT);
		values.put("time", DateUtil.now_MM_dd_HH_mm_ss());
		values.put("msgid", msgID);
		values.put("msgstatus", "0"); // 消息发送状态
		values.put("session_account", to);
		// The insert goes through the application context's resolver. The observer registered on
		// URI_SMS refreshes the list when the provider reports this change.
		MyApplication.appContext.getContentResolver().insert(
				SmsProvider.URI_SMS, values);
	}

	/**
	 * Replaces everything from the first '@' with '@' and SERVER_NAME, so any resource part is
	 * dropped: "user@host/phone" becomes "user@" plus SERVER_NAME. The account must contain '@'.
	 */
	private String filterAccount(String account) {
		return account.substring(0, account.indexOf("@")) + "@" + Constants.SERVER_NAME;
	}

	public void registerContentObserver() {
		// notifyForDescendants is true, so changes reported on any URI under URI_SMS also reach
		// the observer.
		getContentResolver().registerContentObserver(SmsProvider.URI_SMS, true,
				mMyContentObserver);
	}

	public void unRegisterContentObserver() {
		getContentResolver().unregisterContentObserver(mMyContentObserver); // 一定要记得注销！！！
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in init, so no change notification reaches this
		// activity after it is destroyed; then the list's cursor is closed.
		unRegisterContentObserver();
		// The adapter is null when no rows were ever found, and in that case the empty cursor was
		// already closed.
		if (mAdapter != null) {
			mAdapter.getCursor().close();
		}
		super.onDestroy();
	}

	class MyContentObserver extends ContentObserver {
		public MyContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			// Every reported change to the message table builds or requeries the list, on the
			// thread of the Handler passed in.
			setAdapterOrNotify();
			super.onChange(selfChange, uri);
		}
	}

	@Override
	protected void onPause() {
		// Zeroes msgnum in the new-message table for this peer, keyed by mClickAccount as received
		// in the intent, each time the screen pauses.
		Log.e("进来", "进来数据库未读消息数量设置");
		ContentValues values = new ContentValues();
		values.put("session_account", mClickAccount);
		values.put("msgnum", 0);
		MyApplication.appContext.getContentResolver().update(
				NewMsgProvider.URI_NEWMSG, values, "session_account=?",
				new String[] { mClickAccount });
		super.onPause();
	}

	/**
	 * 描述：根据账号查询联系人昵称
	 */
	public String getNickNameByAccount(String account) {
		// Returns the nickname of the first contact row for the account, or an empty string when
		// there is none; the cursor is closed on both paths.
		Cursor c = getContentResolver().query(ContactsProvider.URI_CONTACT,
				null, "account=?", new String[] { account }, null);
		String nickName = "";
		if (c.getCount() > 0) {
			c.moveToFirst();
			nickName = c.getString(c.getColumnIndex("nickname"));
		}
		c.close();
		return nickName;
	}

	public String getHeadviewByAccount(String account) {
		// Same lookup as getNickNameByAccount but for the avatar column; the empty default reaches
		// the image loader for unknown accounts.
		Cursor c = getContentResolver().query(ContactsProvider.URI_CONTACT,
				null, "account=?", new String[] { account }, null);
		String headViewUrl = "";
		if (c.getCount() > 0) {
			c.moveToFirst();
			headViewUrl = c.getString(c.getColumnIndex("avatar"));
		}
		c.close();
		return headViewUrl;
	}

	private void saveUserInfo(final String account) {
		// Runs synchronously during onCreate. A known contact supplies the nickname directly.
		// Otherwise the peer's vCard is loaded over the shared connection, and its displayName and
		// avatarUrl fields are stored as a new contacts row and used for this screen.
		Cursor c = MyApplication.appContext.getContentResolver().query(
				ContactsProvider.URI_CONTACT, null, "account=?",
				new String[] { filterAccount(account) }, null);
		if (c.getCount() < 1) {
			try {
				XMPPConnection conn = XmppConnection.getInstance()
						.getConnection();
				VCard vCard = new VCard();
				vCard.load(conn, filterAccount(account));
				final String userNickName = vCard.getField("displayName");
				final String userHeadViewUrl = vCard.getField("avatarUrl");
				Log.e("vcard昵称displayName", vCard.getField("displayName") + "");
				Log.e("vcard头像avatarUrl ", vCard.getField("avatarUrl") + "");
				mClickNickName = userNickName;
				ContentValues values = new ContentValues();
				values.put("account", filterAccount(account));
				values.put("nickname", userNickName);
				values.put("avatar", userHeadViewUrl);
				MyApplication.appContext.getContentResolver().insert(
						ContactsProvider.URI_CONTACT, values);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("操作vcard异常 ", "操作vcard异常" + e);
			}
		} else {
			c.moveToFirst();
			mClickNickName = c.getString(c.getColumnIndex("nickname"));
		}
		// Reached from both branches, so the lookup cursor is always closed.
		c.close();
	}

	// 通过第三方权限控制库进行动态权限控制
	private void requestPermissions() {
		// Requests the three permissions in one call; requestEach emits one Permission result per
		// name.
		RxPermissions rxPermission = new RxPermissions(this);
		rxPermission.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA,
				Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS).subscribe(
				new Observer<Permission>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(Permission permission) {
					}

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onComplete() {
					}
				});
	}

	/**
	 * The first attempt runs 1 s after this call and then once every 1 s. Each run increases
	 * count, and a run skipped because isLeaving is set still counts. When count passes 2, at the
	 * third run, the timer is cancelled and, unless that run sent the message, the failure toast
	 * is shown.
	 */
	public void autoSendIfFail(final Message msg) {
		ToastUtils.showToastSafe(ChatActivity.this, "发送中..");
		// Each call gets its own Timer thread, so attempts run off the main thread and the text
		// box is cleared through runOnUiThread.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			int count = 0;
			boolean sent = false;

			@Override
			public void run() {
				try {
					count++;
					Log.e("掉线情况", "我曹不进去");
					// While isLeaving is set the attempt is skipped, but count has already been
					// increased.
					if (!isLeaving) {
						Log.e("掉线情况", "我曹，没进来");
						if (XmppConnection.connection == null) {
							XmppConnection.getInstance().getConnection();
							XmppConnection.getInstance()
									.login(Constants.USER_NAME, Constants.PWD);
						}
						XmppConnection.getInstance().setReceiver(
								mClickAccount.substring(0,
										mClickAccount.indexOf("@")), chatType);
						// A throw here or in saveMessage skips the clearing and the sent flag; the
						// finally block then decides whether the limit has been reached.
						XmppConnection.getInstance().sendMsg(msg, "0");
						saveMessage(msg.getTo(), msg, msg.getPacketID() + "");
						// 发送成功，清空输入框,进入主线程
						new Thread() {
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mEtBody.setText("");
									};
								});
							};
						}.start();
						// Setting sent before the finally block runs keeps the failure toast from
						// showing on the run that succeeded.
						sent = true;
						timer.cancel();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("掉线情况", "失败" + e);
				} finally {
					Log.e("muc", "autosend      " + count);
					// Example: attempts fail at 1 s and 2 s (count 1 and 2). The run at 3 s makes
					// count 3, so unless that run sent the message, the toast appears and the
					// timer stops.
					if (count > 2 && !sent) {
						ToastUtils.showToastSafe(ChatActivity.this, "发送失败");
						Log.e("掉线情况", "失败" + count);
						timer.cancel();
					}
				}
			}
		};
		timer.schedule(task, 1000, 1000); // 每1s执行一次
	}


	/**
	 * Retries a picture send on the same schedule as the text overload: first run after 1 s, then
	 * every 1 s, with count rising on every run, skipped ones included. Each attempt repeats
	 * sendMsgWithParms with the imgData parameter and then saves msgsave under msgsend's packet
	 * id.
	 */
	public void autoSendIfFail(final Message msgsave, final Message msgsend,
			final String base64String) {
		ToastUtils.showToastSafe(ChatActivity.this, "发送中..");

		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			int count = 0;
			boolean sent = false;

			@Override
			public void run() {
				try {
					count++;
					Log.e("掉线情况", "我曹不进去");
					if (!isLeaving) {
						Log.e("掉线情况", "我曹，没进来");
						if (XmppConnection.connection == null) {
							XmppConnection.getInstance().getConnection();
							XmppConnection.getInstance()
									.login(Constants.USER_NAME, Constants.PWD);
						}
						XmppConnection.getInstance().setReceiver(
								mClickAccount.substring(0,
										mClickAccount.indexOf("@")), chatType);
						XmppConnection.getInstance().sendMsgWithParms(msgsend,
								new String[] { "imgData" },
								new Object[] { base64String }, 0);
						saveMessage(mClickAccount, msgsave,
								msgsend.getPacketID() + "");
						// 发送成功，清空输入框,进入主线程
						new Thread() {

							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Clears the text box on success, as the text overload
										// does.
										mEtBody.setText("");
									}

								});
							}
						}.start();
						// Set before the finally block runs, so the run that succeeds shows no
						// failure toast.
						sent = true;
						timer.cancel();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("掉线情况", "失败" + e);
				} finally {
					Log.e("muc", "autosend      " + count);
					// Same limit as the text overload: a third run without success shows the
					// failure toast and ends the retries.
					if (count > 2 && !sent) {
						ToastUtils.showToastSafe(ChatActivity.this, "发送失败");
						Log.e("掉线情况", "失败" + count);
						timer.cancel();
					}
				}

			}
		};
		timer.schedule(task, 1000, 1000); // 每1s执行一次
	}

}
