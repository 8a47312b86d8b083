/*
 * Shows the answer image on one pager page. ReviewActivity calls setImage before the view is
 * built; onCreateView then inflates the image layout, and initView loads the uri into it through
 * the photo loader. A tap opens ImageDetailActivity with the same uri, but the click listener is
 * attached only when a uri was set.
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

public class ReviewAnswerFrag extends BaseFragment {
    private View mainView;
    private String uri;//参考答案地址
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
        BitmapUtils bu = BitmapHelp.getPhotoBitmap(getActivity());
        bu.display(image, uri);
        if (uri != null) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//查看大图
                    Intent intent = new Intent(getActivity() , ImageDetailActivity.class);
                    intent.putExtra("IMAGE_URL",uri);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Must be called before onCreateView, because the image is loaded only there; a later call
     * changes what a tap opens but not the image shown.
     */
    public void setImage(String uri) {
        this.uri = uri;
    }

    @Override
    public void getDataFromServer() {}

    @Override
    public void initData() {}
}
