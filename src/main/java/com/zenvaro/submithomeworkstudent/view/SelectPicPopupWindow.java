package com.zenvaro.submithomeworkstudent.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.zenvaro.submithomeworkstudent.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 底部弹出的选图界面：拍照、从相册选择或取消。
 * 选好的图片缩小后存为jpg，路径以"key_upload_pic_path"返回（RESULT_OK）。
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	private static final int PHOTO_MAX_SIDE = 1280;

	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_layout);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		// 相机界面期间本界面可能被回收，拍照文件路径需要恢复
		if (savedInstanceState != null) {
			cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("cameraFile", cameraFile);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			cameraFile = new File(getDir(), "camera_" + System.currentTimeMillis() + ".jpg");
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(camera, REQUEST_CAMERA);
			break;
		case R.id.btn_pick_photo:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Uri uri = requestCode == REQUEST_CAMERA ? Uri.fromFile(cameraFile) : data.getData();
			try {
				String path = savePicture(uri);
				if (path != null) {
					setResult(RESULT_OK, new Intent().putExtra("key_upload_pic_path", path));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (requestCode == REQUEST_CAMERA) {
				cameraFile.delete();
			}
		}
		finish();
	}

	/** 读取并缩小图片后写入缓存目录，返回文件路径；图片无法解码时返回null */
	private String savePicture(Uri uri) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(uri, opts);
		opts.inSampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= PHOTO_MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = decode(uri, opts);
		if (bitmap == null) {
			return null;
		}
		File file = new File(getDir(), UUID.randomUUID() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	/** 相机需要能写入的目录，优先用外部缓存目录 */
	private File getDir() {
		File dir = getExternalCacheDir();
		return dir != null ? dir : getCacheDir();
	}
}
