package com.talroto.sdk.gamesdk.module.login.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talroto.sdk.msdk.model.login.UserInfoBean;

import java.util.List;

/**
 * 登录首页已保存账号下拉列表，每行显示一个账号名
 */
public class AccountPopAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserInfoBean> accountList;

    public AccountPopAdapter(Context context, List<UserInfoBean> accountList) {
        this.mContext = context;
        this.accountList = accountList;
    }

    @Override
    public int getCount() {
        // A null list shows an empty dropdown. getItem and getView are only called for positions
        // below getCount, so they never touch the null list.
        return accountList == null ? 0 : accountList.size();
    }

    @Override
    public Object getItem(int position) {
        return accountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // Any recycled TextView is reused as is. Styling is set only when a view is created, so it
        // must be the same for every row.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(mContext);
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // 15dp horizontal and 10dp vertical padding, converted to pixels for this screen.
            int paddingH = dip2px(mContext, 15);
            int paddingV = dip2px(mContext, 10);
            textView.setPadding(paddingH, paddingV, paddingH, paddingV);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        UserInfoBean userInfoBean = accountList.get(position);
        String vname = userInfoBean == null ? null : userInfoBean.getVname();
        // A null row or a null name shows as a blank line.
        textView.setText(vname == null ? "" : vname);
        return textView;
    }

    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 15dp at density 1.5 is 22.5 + 0.5 = 23px.
        return (int) (dpValue * scale + 0.5f);
    }
}
