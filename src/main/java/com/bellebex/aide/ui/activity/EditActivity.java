/*
 * Composes a post with a title, body text, an optional topic, mentioned friends and up to nine
 * pictures, then submits it as a new post or, when the "edit" extra is set, as a managed edit of
 * the post named by the "pid" extra. Setup loads topics and mutual friends into lists that back a
 * horizontal topic row and a friend dialog. A non-empty "pid" also loads the existing post; its
 * pictures are downloaded on a worker thread and handed to mHandler on the main thread. Pictures
 * are tracked in two parallel lists, mListPhoto for display and files for upload, and every add
 * and delete changes both at the same index. Sending checks the fields, shows a wait dialog,
 * uploads any pictures first, and then submits with the returned URL; each completion path
 * dismisses the dialog.
 */
package com.bellebex.aide.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.EditImageBean;
import com.bellebex.aide.domain.FriendResult;
import com.bellebex.aide.domain.PostDetailResult;
import com.bellebex.aide.domain.TopicResult;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.adapter.EditImageAdapter;
import com.bellebex.aide.ui.dialog.FriendListDialog;
import com.bellebex.aide.ui.dialog.WaitDialog;
import com.bellebex.aide.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class EditActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivPic, ivAt;
	private TextView tvAt, tvSend;
	private RecyclerView rvTopic, rvPhoto;
	/**
	 * Minimum body length checked on send; for example, a four-character body is rejected with a
	 * toast and nothing is sent.
	 */
	private final int MIN_LENGTH = 5;
	/**
	 * Cap on pictures: the picker is opened for MAX_PHOTO minus the current count, and mHandler
	 * drops downloaded pictures once nine are present.
	 */
	private static final int MAX_PHOTO = 9;
	private EditText etTitle, etContent;
	private TextView tvTopic;
	/**
	 * Created anew on each send; every success and failure callback in the submit chain dismisses
	 * it.
	 */
	private WaitDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("发布动态");
		ImmersionBar.with(mContext).statusBarColor(R.color.transparent).statusBarDarkFont(false).init();

		// A non-empty pid means an existing post is being edited, so its title, body, topic and
		// pictures are fetched; the callback writes into the views bound in initView.
		String pid = getIntent().getStringExtra("pid");
		if (pid != null && !pid.equals("")) {
			getDataToEdit();
		}
	}

	@Override
	protected void initView() {
		ivPic = findViewById(R.id.iv_pic);
		ivAt = findViewById(R.id.iv_at);
		tvAt = findViewById(R.id.tv_at);
		rvTopic = findViewById(R.id.rv_topic);
		rvPhoto = findViewById(R.id.rv_photo);
		tvSend = findViewById(R.id.tv_send);
		etTitle = findViewById(R.id.et_title);
		etContent = findViewById(R.id.et_content);
		tvTopic = findViewById(R.id.tv_topic);
		tvSend.setOnClickListener(this);
		ivPic.setOnClickListener(this);
		ivAt.setOnClickListener(this);

		initImg();
		initTopic();
		getFriendList();

		// A topicId extra preselects a topic, which is shown in tvTopic and sent with the post
		// unless the user picks another from the list.
		if (getIntent().getStringExtra("topicId") != null) {
			topicId = getIntent().getStringExtra("topicId");
			String text = getIntent().getStringExtra("topicText");
			tvTopic.setText(text);
			tvTopic.setVisibility(View.VISIBLE);
		}
	}

	private void initImg() {
		// Three pictures per row.
		GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);

		imageAdapter = new EditImageAdapter(mListPhoto);
		imageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				// Deleting removes the same index from mListPhoto and files; the lists stay
				// aligned because every add appends to both, so an index means the same picture in
				// each. Only flag 2 entries are removable, and every entry added in this class
				// uses flag 2.
				if (view.getId() == R.id.iv_delete) {
					EditImageBean data = mListPhoto.get(position);
					if (data.getFlag() == 2) {
						mListPhoto.remove(position);
						files.remove(position);
						imageAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		rvPhoto.setLayoutManager(layoutManager);
		rvPhoto.setAdapter(imageAdapter);
	}

	private List<TopicResult.CBean> topics = new ArrayList<>();
	private EditTopicAdapter topicAdapter;
	private EditImageAdapter imageAdapter;
	/**
	 * Display list backing imageAdapter; each entry holds flag 2 and a local file path, mirrored
	 * at the same index in files.
	 */
	private List<EditImageBean> mListPhoto = new ArrayList<>();
	private List<File> files = new ArrayList<>(); // 保存的图片文件
	/**
	 * Stays empty when no topic is chosen and is sent as-is with the post.
	 */
	private String topicId = ""; // 选择的话题ID

	private void initTopic() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rvTopic.setLayoutManager(layoutManager);

		// The request fills topics asynchronously; the adapter below wraps the same list object,
		// so notifyDataSetChanged in the callback shows the new items.
		getTopic();

		topicAdapter = new EditTopicAdapter(topics);
		rvTopic.setAdapter(topicAdapter);
		topicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// 选中的话题
				tvTopic.setText(topics.get(position).getTitle());
				tvTopic.setVisibility(View.VISIBLE);
				// The tapped topic's id replaces any preselected or loaded one.
				topicId = topics.get(position).getId();
			}
		});
	}

	private void getTopic() {
		NetWork.getInstance(mContext).getTopicList(new OkHttpClientManager.ResultCallback<TopicResult>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(TopicResult response) {
				// A missing topic list ends handling; the server message in B is shown when
				// present, and topics stays unchanged.
				if (response == null || response.getC() == null) {
					if (response != null && response.getB() != null) {
						toast(response.getB());
					}
					return;
				}
				topics.addAll(response.getC());
				topicAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Usernames of mentioned friends, rebuilt on each dialog confirm and passed to both submit
	 * calls.
	 */
	private List<String> at = new ArrayList<>();
	/**
	 * Mutual friends shared with FriendListDialog; their checked flags hold the selection between
	 * dialog openings.
	 */
	private List<FriendResult> friendResults = new ArrayList<>();

	private void getFriendList() {
		NetWork.getInstance(mContext).getFriendList(new OkHttpClientManager.ResultCallback<List<FriendResult>>() {
			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(List<FriendResult> response) {
				if (response != null) {
					for (FriendResult result : response) {
						// Every friend starts unchecked, so no one is mentioned until chosen.
						result.setChecked(false);
						friendResults.add(result);
					}
				}
			}
		});
	}

	private void commitPic(List<File> files) {
		// Converts the list to an array for the upload call; on success the single returned url is
		// submitted with the post.
		File[] list = new File[files.size()];
		list = files.toArray(list);
		GetDataImpl.getInstance(mContext).uploadPostPic(list, new GetDataImpl.headPortraitLoadCallback() {
			@Override
			public void success(String url) {
				Log("图片上传成功:" + url);
				commitAll(etContent.getText().toString(), "0", url);
			}

			@Override
			public void failure(String msg) {
				toast("图片上传失败");
				Log("图片上传失败");
				waitDialog.dismiss();
			}
		});
	}

	private void commitAll(String msg, String level, String url) {
		// Both callers pass level "0". The edit extra routes to managerEditCommit, which also
		// sends the pid; otherwise a new post is created.
		boolean isEdit = getIntent().getBooleanExtra("edit", false); // 管理编辑
		if (isEdit) {
			managerEditCommit(msg, url);
		} else {
			NetWork.getInstance(mContext).commitPost(etTitle.getText().toString(), msg, level, url, topicId, at,
					new OkHttpClientManager.ResultCallback<ABResult>() {
						@Override
						public void onError(Request request, Exception e) {
							waitDialog.dismiss();
							toast("提交失败");
						}

						@Override
						public void onResponse(ABResult response) {
							waitDialog.dismiss();
							if (response == null) {
								return;
							}
							toast(response.getB());
							// Only a response whose A equals SUCCESS closes the screen and returns
							// result code 7856 to the caller; any other answer just shows the
							// message in B and keeps the draft open.
							if (SUCCESS.equals(response.getA())) {
								Intent intent = new Intent();
								setResult(7856, intent);
								finish();
							}
						}
					});
		}

	}

	private void managerEditCommit(String msg, String url) {
		String pid = getIntent().getStringExtra("pid");
		NetWork.getInstance(mContext).managerCommitPost(pid, etTitle.getText().toString(), msg, url, topicId, at,
				new OkHttpClientManager.ResultCallback<ABResult>() {
					@Override
					public void onError(Request request, Exception e) {
						waitDialog.dismiss();
					}

					@Override
					public void onResponse(ABResult response) {
						waitDialog.dismiss();
						if (response == null) {
							return;
						}
						toast(response.getB());
						if (SUCCESS.equals(response.getA())) {
							Intent intent = new Intent();
							setResult(7856, intent);
							finish();
						}
					}
				});
	}

	private void getDataToEdit() {
		NetWork.getInstance(mContext).getPostDetail(getIntent().getStringExtra("pid"), new OkHttpClientManager.ResultCallback<PostDetailResult>() {
			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(PostDetailResult response) {
				if (response == null || response.getC() == null) {
					return;
				}
				PostDetailResult.CBean data = response.getC();
				etTitle.setText(data.getTitle2());
				etContent.setText(data.getContent());
				// A topic id that is null, "0" or empty means the post has no topic, so tvTopic is
				// left as it was.
				if (data.getTopicid() != null && !data.getTopicid().equals("0") && !data.getTopicid().equals("")) {
					tvTopic.setText(data.getTitle());
					tvTopic.setVisibility(View.VISIBLE);
					topicId = data.getTopicid();
				}
				// Glide's downloadOnly(...).get() blocks until the file is ready, so downloads run
				// on a separate thread; each finished path goes to mHandler so the lists and
				// adapter change only on the main thread.
				new Thread() {
					@Override
					public void run() {
						for (PostDetailResult.CBean.PicBean picBean : data.getPic()) {
							// The file name is the text after the last slash, e.g. a url ending in
							// /img/a1.jpg gives a1.jpg, saved in the dealimg folder under the
							// cache dir.
							String filename = picBean.getUrl().substring(picBean.getUrl().lastIndexOf("/") + 1);
							try {
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
									File source = Glide.with((Activity) mContext).load(picBean.getUrl()).downloadOnly(100, 100).get();
									String path = mContext.getCacheDir() + "/dealimg";
									File dest = new File(path);
									if (!dest.exists()) {
										dest.mkdirs();
									}
									String destPath = path + "/" + filename;
									File file = new File(destPath);
									// Opening and closing the stream creates or empties the
									// destination before Util.copy is given the downloaded file
									// and this destination.
									FileOutputStream fos = new FileOutputStream(file);
									fos.flush();
									fos.close();
									Util.copy(source, file);

									Message message = new Message();
									message.what = 100;
									message.obj = destPath;
									mHandler.sendMessage(message);
								} else {
									toast("SD卡不存在或者不可读写");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}.start();

			}
		});
	}

	/**
	 * Created during construction on the main thread, so its messages run there. Message 100
	 * carries a local path, which is added to both lists only while fewer than nine pictures
	 * exist; a tenth download is dropped.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				if (getPhotoCount() < MAX_PHOTO) {
					String path = msg.obj.toString();
					mListPhoto.add(new EditImageBean(2, path));
					files.add(new File(path));
					imageAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_at:
			if (friendResults.size() == 0) {
				toast("你还没有互相关注的好友");
				break;
			}
			new FriendListDialog(this, friendResults).setListener(new FriendListDialog.OnListener() {
				@Override
				public void onConfirm(List<FriendResult> data) {
					friendResults.containsAll(data);
					at.clear();
					// Recounts from friendResults, whose checked flags the dialog has updated, and
					// rebuilds at from scratch.
					int i = 0;
					for (FriendResult friend : friendResults) {
						if (friend.isChecked()) {
							i++;
							at.add(friend.getUsername());
						}
					}
					String selected = "";
					if (i > 0) {
						tvAt.setVisibility(View.VISIBLE);
						// The badge text is the count capped at "99+": 3 gives "3" and 120 gives
						// "99+"; zero hides the badge.
						selected = i > 99 ? "99+" : String.valueOf(i);
						tvAt.setText(selected);
					} else {
						tvAt.setVisibility(View.GONE);
					}
				}
			}).show();
			break;
		case R.id.iv_pic:
			// With nine pictures already, getMaxSelectCount is zero and the picker is not opened;
			// otherwise the picker allows only the remaining slots.
			if (getMaxSelectCount() < 1) {
				toast("已经超出最大选择图片数");
			} else {
				ImageSelectorActivity.openActivity(mContext, REQUEST_CODE, false, false, false, getMaxSelectCount(),
						null);
			}

			break;
		case R.id.tv_send:
			// Title must be non-empty, then the body must have at least MIN_LENGTH characters; the
			// first failed check shows a toast and stops the send.
			if (etTitle.getText().toString().length() < 1) {
				toast("请输入标题");
				break;
			}

			if (etContent.getText().toString().length() < MIN_LENGTH) {
				toast("发布动态字数不少于5个字");
				break;
			}
			waitDialog = new WaitDialog(this).setMessage("上传中。。");
			waitDialog.show();
			// Without pictures the post is submitted at once with an empty url; otherwise the
			// upload runs first and commitAll follows from its success callback.
			if (files == null || files.size() == 0) {
				commitAll(etContent.getText().toString(), "0", "");
			} else {
				commitPic(files);
			}
			break;
		}
	}

	/**
	 * Counts flag 2 entries, which in this class is every entry in mListPhoto.
	 */
	private int getPhotoCount() {
		int num = 0;
		for (int i = 0; i < mListPhoto.size(); i++) {
			if (mListPhoto.get(i).getFlag() == 2) {
				num++;
			}
		}
		return num;
	}

	private int getMaxSelectCount() {
		// E.g. six pictures leave 9 - 6 = 3 selectable.
		return MAX_PHOTO - getPhotoCount();
	}

	private int REQUEST_CODE = 11;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns the chosen paths under select_result; each is appended to both
		// parallel lists, so delete indexes keep matching.
		if (requestCode == REQUEST_CODE) {
			if (data == null) {
				return;
			}
			List<String> select = data.getStringArrayListExtra("select_result");
			getContentResolver();
			for (String path : select) {
				mListPhoto.add(new EditImageBean(2, path));
				files.add(new File(path));
			}
			imageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.edit_activity;
	}

	/**
	 * Shows each topic's title in the horizontal row; taps are handled by the listener set in
	 * initTopic.
	 */
	class EditTopicAdapter extends BaseQuickAdapter<TopicResult.CBean, BaseViewHolder> {
		public EditTopicAdapter(List<TopicResult.CBean> data) {
			super(R.layout.edit_topic_item, data);
		}

		@Override
		protected void convert(BaseViewHolder helper, TopicResult.CBean item) {
			helper.setText(R.id.tv_name, item.getTitle());
		}
	}
}
