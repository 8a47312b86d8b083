/*
 * Shows the correction image on one pager page. setImage stores the uri before the view exists;
 * onCreateView inflates the image layout and initView, only when a uri was given, loads it and
 * makes a tap open ImageDetailActivity with it. With no uri, the inflated view is left as it is
 * and taps do nothing.
 */
package com.zenvaro.submithomeworkstudent.ui.errorhomework;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.ui.BaseFragment;
import com.zenvaro.submithomeworkstudent.ui.ImageDetailActivity;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.xutils.BitmapUtils;

public class ReviewDrawFrag extends BaseFragment {
    private View mainView;
    private String uri;//回答地址
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.error_review_image, container, false);
        initView();
        initData();
        return mainView;
    }

    @Override
    public void initView() {
        ImageView image = (ImageView)mainView.findViewById(R.id.image);
        BitmapUtils bu  = BitmapHelp.getPhotoBitmap(getActivity());
        if (uri != null) {
            bu.display(image, uri);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity() , ImageDetailActivity.class);
                    intent.putExtra("IMAGE_URL",uri);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Must be called before onCreateView, because initView reads the uri only once, when the view
     * is built; a null uri leaves the page empty.
     */
    public void setImage(String uri) {
        this.uri = uri;
    }

    @Override
    public void getDataFromServer() {}

    @Override
    public void initData() {}
}
