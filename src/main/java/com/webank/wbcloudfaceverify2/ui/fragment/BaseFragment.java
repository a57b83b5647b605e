/*
 * Base class that gives each screen a shared page shell. onCreateView inflates a layout holding a
 * title bar and a content container, paints the container by the SDK color mode, then calls the
 * subclass's initContent. Subclasses inflate their own layout into that container through
 * inflateContent and look up views with the scoped findViewById or findClickableView. Clicks on
 * views from findClickableView all go to the single onClick override, which subclasses branch on
 * by view id.
 */
package com.webank.wbcloudfaceverify2.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.webank.wbcloudfaceverify2.R;
import com.webank.wbcloudfaceverify2.tools.WbCloudFaceVerifySdk;
import com.webank.wbcloudfaceverify2.ui.component.TitleBar;

/**
 * 所有fragment的基类
 *
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private TitleBar titleBar;//头部标题

    /**
     * Kept from onCreateView so that inflateContent, which runs during that same call through
     * initContent, can inflate without being passed an inflater.
     */
    private LayoutInflater inflater;//保存 LayoutInflater,inflateContent 时不需要再传入

    private LinearLayout contentLayout;

    /**
     * 设置内容界面,UI界面写在这
     */
    public abstract void initContent();

    /*
    在 contentLayout 中查找 View
     */
    @SuppressWarnings("unchecked")
    public <T> T findViewById(int id) {
        // The generic return lets callers assign to any view type without a cast; a mismatched
        // type fails with ClassCastException at the assignment, not here.
        return (T) contentLayout.findViewById(id);
    }

    public void setTitleBarListener(TitleBar.ClickListener listener) {
        // A null listener is ignored, so whatever listener was set before stays in place.
        if (listener != null)
            titleBar.setClickListener(listener);
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    /*
    查找 View 并给它设置点击事件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findClickableView(int id) {
        View v = contentLayout.findViewById(id);
        v.setOnClickListener(this);
        return (T) v;
    }

    /**
     * 统一重写onClick方法
     *
     * @param v 点击事件中对应的是 v.getId 使用
     *          onClick中 在 findClickableView 赋值监听的 View 时使用
     */
    @Override
    public void onClick(View v) {

    }

    /*
    只设置标题
     */
    public void setTitleOnly(String title) {
        titleBar.setTitleOnly(title);
    }

    /*
    在 initContent 中调用,把布局添加到 contentLayout 中,之后 findViewById 才能找到对应的 View.
     */
    public View inflateContent(int resId) {
        // Inflated with no parent, so the root's own layout params are dropped; the next line sets
        // match-parent on both axes instead.
        View contentView = inflater.inflate(resId, null);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        );
        contentLayout.addView(contentView);
        // Returns the container, not the view just inflated.
        return contentLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.wbcf_base_fragment_layout, container, false);
        contentLayout = (LinearLayout) view.findViewById(R.id.wbcf_contain);
        contentLayout.setBackgroundColor(WbCloudFaceVerifySdk.getInstance().getColorMode().equals("white") ? getResources().getColor(R.color.wbcf_white)
                : getResources().getColor(R.color.wbcf_upload_bg));
        // The title bar is looked up inside contentLayout, so the shell layout must place it under
        // that container. The explicit type argument is needed because findViewById is generic.
        titleBar = (TitleBar) this.<View>findViewById(R.id.wbcf_title_bar);
        // Runs last so subclasses see inflater, contentLayout and titleBar already set.
        initContent();
        return view;
    }

}
