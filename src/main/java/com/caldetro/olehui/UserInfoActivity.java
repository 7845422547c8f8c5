/*
 * Lets the signed-in user change their nickname and avatar, starting from the values in
 * MyApplication.user. Tapping the avatar opens a dialog that starts either the camera or the
 * gallery picker, and either result is passed to the system crop activity. The cropped bitmap is
 * written to the cache directory and uploaded by UploadAsyncTask, which keeps the returned server
 * path in serverFile. The confirm button calls upUserInfo, which sends the id, name and avatar as
 * an "upUserInfo" request. Its callback replaces MyApplication.user with the first returned
 * member, sets RESULT_CODE and finishes.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.download.DownloadImage;
import com.caldetro.olehui.download.DownloadImageMode;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.http.UploadImageService;
import com.caldetro.olehui.model.MemberListObject;
import com.caldetro.olehui.model.MemberObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class UserInfoActivity extends Activity implements View.OnClickListener {
	private Button btn_back, btn_sure;
	private TextView tv_camera, tv_photo;
	private Bitmap bitmap;
	private ImageView img_avatar;
	private EditText et_name;
	/**
	 * Server path of the last uploaded avatar. It stays empty until an upload finishes, and
	 * upUserInfo uses the user's current avatar while it is empty.
	 */
	private String serverFile = "";
	/**
	 * Handed back to the caller after a successful save, so the caller can tell that
	 * MyApplication.user changed.
	 */
	final int RESULT_CODE = 101;
	private ArrayList<MemberObject> list = new ArrayList<MemberObject>();
	private MemberListObject mMemberListObject;
	/**
	 * Set only while the save request runs; the callback dismisses it and resets it to null.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		initView();
		initListnner();

	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		et_name = (EditText) findViewById(R.id.et_name);
		et_name.setText(MyApplication.user.getName());
		setAvatar();
	}

	private void setAvatar() {
		// A stored avatar URL is queued for download and shown as the view's background once
		// loaded; with no URL a bundled placeholder is shown. doTask runs in both cases.
		if (MyApplication.user.getAvatar() != null && !MyApplication.user.getAvatar().equals("")) {
			MyApplication.downloadImage.addTask(MyApplication.user.getAvatar(),
					img_avatar, new DownloadImage.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String urlString) {
							// Both callback variants do the same thing, and a null bitmap leaves
							// the current background as it is.
							if (imageBitmap != null) {
								Drawable drawable = new BitmapDrawable(
										imageBitmap);
								img_avatar.setBackgroundDrawable(drawable);
							}

						}

						@Override
						public void imageLoaded(Bitmap imageBitmap,
								DownloadImageMode callBackTag) {
							if (imageBitmap != null) {
								Drawable drawable = new BitmapDrawable(
										imageBitmap);
								img_avatar.setBackgroundDrawable(drawable);
							}
						}
					});
		} else {
			img_avatar.setBackgroundResource(R.drawable.u11);
		}
		MyApplication.downloadImage.doTask();
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
		img_avatar.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	public final static String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes for startActivityForResult: PHOTOHRAPH for the camera, PHOTOZOOM for the
	 * gallery picker and PHOTORESOULT for the crop step. NONE equals Activity.RESULT_CANCELED (0)
	 * and is compared against the result code.
	 */
	public final static int NONE = 0;
	public final static int PHOTOHRAPH = 1;// 拍照
	public final static int PHOTOZOOM = 2; // 从相册选择
	public final static int PHOTORESOULT = 3;// 结果

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.img_avatar:
			showAtaver();
			break;
		case R.id.btn_sure:

			// An empty nickname is rejected before any request is sent; a name made only of spaces
			// passes this check.
			if (et_name.getText().toString().equals("")) {
				Toast.makeText(UserInfoActivity.this, "请输入昵称", Toast.LENGTH_LONG)
						.show();
			} else {
				upUserInfo();
			}
			break;

		default:
			break;
		}

	}

	private void showAtaver() {
		// The dialog is shown before its window gets the custom layout, and each choice cancels
		// the dialog after starting its activity.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口里的布局
		window.setContentView(R.layout.renwufabu_shooting);
		tv_camera = (TextView) window.findViewById(R.id.tv_camera);
		tv_photo = (TextView) window.findViewById(R.id.tv_photo);
		tv_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its image to temp.jpg in external storage, and
				// onActivityResult reads it back from the same path.
				intent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), "temp.jpg")));
				System.out.println("============="
						+ Environment.getExternalStorageDirectory());
				startActivityForResult(intent, PHOTOHRAPH);
				dlg.cancel();
			}
		});
		tv_photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent1 = new Intent(Intent.ACTION_PICK, null);
				intent1.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_UNSPECIFIED);
				startActivityForResult(intent1, PHOTOZOOM);
				dlg.cancel();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.i("OnActivityResult", "**********************coming!");
		// A cancelled camera, picker or crop (result code 0) ends handling here.
		if (resultCode == NONE) {
			return;
		}
		// 拍照
		if (requestCode == PHOTOHRAPH) {

			// 设置文件保存路径
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/temp.jpg");
			System.out.println("------------------------" + picture.getPath());
			// The camera photo is taken from the file named in EXTRA_OUTPUT rather than from the
			// intent. The branches below don't match this request code, so nothing else is done
			// for it.
			startPhotoZoom(Uri.fromFile(picture));

		}

		// Picker and crop results carry their data in the intent, so without an intent there is
		// nothing to handle.
		if (intent == null) {
			return;
		}

		else if (requestCode == PHOTOZOOM) {

			// The picker returns a content URI for the chosen image, and that image is cropped the
			// same way as a camera photo.
			startPhotoZoom(intent.getData());
		} else if (requestCode == PHOTORESOULT) {

			// 处理结果
			Bundle extras = intent.getExtras();

			if (extras != null) {
				// Because return-data is set to true, the crop activity puts the cropped bitmap in
				// the "data" extra.
				Bitmap photo = extras.getParcelable("data");

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);

				DateFormat df = new DateFormat();
				// The name is the current time in the yyyyMMdd_hhmmss pattern with .jpg appended.
				// hh is a 12-hour field with no AM/PM marker.
				String name = df.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA))
						+ ".jpg";

				Bitmap b = (Bitmap) intent.getExtras().get("data");

				FileOutputStream fos = null;

				// Files go into a myImage folder in the app cache directory; mkdirs creates the
				// folder when it is absent.
				File file = new File(getCacheDir(), "myImage");

				file.mkdirs();

				String fileName = file.getPath() + "/" + name;

				try {
					// The bitmap is written at full JPEG quality. If the file can't be opened,
					// only the stack trace is printed and the upload below still starts with that
					// path.
					fos = new FileOutputStream(fileName);
					b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					// Flush and close run in finally whenever the stream was opened.
					if (fos != null) {
						try {
							fos.flush();
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				File imageFile = new File(fileName);
				// The view shows the cropped bitmap at once, before the upload finishes.
				img_avatar.setImageBitmap(photo);
				// The upload runs off the UI thread; its result stores the server path in serverFile
				// on the UI thread. The profile itself is saved later by upUserInfo.
				new UploadAsyncTask().execute(new File[] { imageFile });
			}

		}
		super.onActivityResult(requestCode, resultCode, intent);

	}

	public void startPhotoZoom(Uri uri) {

		// Asks the system crop action for a square 1:1 crop scaled to 64x64 pixels and returned
		// inside the result intent. The result comes back to onActivityResult under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY : 裁剪图片宽高
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);

	}

	/**
	 * The literal reply "fail" counts as failure; any other reply is parsed as a MemberListObject.
	 * The user is updated and the screen closed only when the meta message is "OK" and the list
	 * holds at least one member. An "OK" reply with an empty list leaves the screen open with no
	 * message.
	 */
	private HttpConnection.CallbackListener upUserInfo_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			// The dialog is closed first, so it goes away whatever the outcome.
			if (UserInfoActivity.this.progressDialog != null) {
				UserInfoActivity.this.progressDialog.dismiss();
				UserInfoActivity.this.progressDialog = null;
			}
			if (!result.equals("fail")) {
				mMemberListObject = JSON.parseObject(result,
						MemberListObject.class);
				list = mMemberListObject.response;

				if (mMemberListObject.meta.getMsg().equals("OK")) {
					if (list.size() > 0) {
						MyApplication.user=list.get(0);
						Toast.makeText(UserInfoActivity.this, "修改成功",
								Toast.LENGTH_LONG).show();				
						
						Intent intent = new Intent();
						UserInfoActivity.this.setResult(RESULT_CODE, intent);
						finish();
					}
				} else {
					Toast.makeText(UserInfoActivity.this, "修改失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(UserInfoActivity.this, "修改失败",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	class UploadAsyncTask extends AsyncTask<File, String, String> {

		@Override
		protected void onPreExecute() {
			btn_sure.setEnabled(false); // 头像上传完才能保存
		}

		@Override
		protected String doInBackground(File... params) {
			// Only the first file passed is uploaded, and the returned path goes unchanged to
			// onPostExecute.
			String path = UploadImageService.uploadFile(params[0], Constant.API);
			System.out.println("---------serverFile------------" + path);
			return path;
		}

		@Override
		protected void onPostExecute(String result) {
			serverFile = result;
			btn_sure.setEnabled(true);
		}
	}

	private void upUserInfo() {
		String avatar;
		// Save waits for the upload; if it failed, serverFile is empty, so the current avatar is
		// sent again.
		if (serverFile.equals("")) {
			avatar = MyApplication.user.getAvatar();
		} else {
			avatar = serverFile;
		}
		// Connectivity is checked again before each save and stored in the shared
		// Constant.NET_STATUS; when offline, only a toast is shown.
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS == true) {
			// Each parameter is a name/value pair, and "fun" selects the server operation.
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "upUserInfo" };
			String[] idParam = { "id", MyApplication.user.getId() };
			String[] nameParam = { "name", et_name.getText().toString() };
			String[] avatarParam = { "avatar", avatar };
			params.add(methodParam);
			params.add(idParam);
			params.add(nameParam);
			params.add(avatarParam);
			this.progressDialog = ProgressDialog.show(this, null, "正在加载", false);
			// The user can cancel the progress dialog; the callback dismisses it only if the field
			// still holds it.
			this.progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params,
					upUserInfo_callbackListener);
		} else {
			Toast.makeText(UserInfoActivity.this, "请检查网络连接状态",
					Toast.LENGTH_LONG).show();
		}

	}

}
