/*
 * Shows the correction text on one pager page. setText stores the string, and onCreateView
 * inflates the text layout and copies the string into its TextView through initView. A setText
 * call after the view exists does not change what is shown.
 */
package com.zenvaro.submithomeworkstudent.ui.errorhomework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.ui.BaseFragment;

public class ReviewTextFrag extends BaseFragment {
    private View mainView;
    private TextView text;
    private String textString;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.error_review_text, container, false);
        initView();
        return mainView;
    }

    @Override
    public void initView() {
        text = (TextView)mainView.findViewById(R.id.text);
        text.setText(textString);
    }

    public void setText(String text) {
        this.textString = text;
    }

    @Override
    public void getDataFromServer() {

    }

    @Override
    public void initData() {

    }
}
