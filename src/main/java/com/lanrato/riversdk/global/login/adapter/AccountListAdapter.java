package com.lanrato.riversdk.global.login.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.core.login.model.UserInfo;

import java.util.List;

/**
 * The saved accounts under the login view's account field: each row shows the account name and a
 * delete mark. Deleting removes the account from the list before the listener is told; the
 * listener hears empty() once the list has no account left.
 */
public class AccountListAdapter extends BaseAdapter {

    public interface OnAccountListListener {
        /**
         * The account was removed from the list; the listener removes it from storage.
         */
        void delete(UserInfo userInfo);

        /**
         * The last account was removed.
         */
        void empty();
    }

    private final Context context;

    /**
     * The caller's list is kept as given, and remove() changes it in place, so the caller sees
     * every deletion.
     */
    private final List<UserInfo> accounts;

    private final OnAccountListListener listener;

    public AccountListAdapter(Context context, List<UserInfo> accounts, OnAccountListListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, but getItem and remove need a non-null list.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id shifts after a delete above it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = dp(10);
            row.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.tvName = new TextView(context);
            holder.tvName.setTextColor(Color.parseColor("#333333"));
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.tvName.setSingleLine(true);
            row.addView(holder.tvName, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.tvDelete = new TextView(context);
            holder.tvDelete.setText("\u2715");
            holder.tvDelete.setTextColor(Color.parseColor("#999999"));
            holder.tvDelete.setPadding(padding, 0, 0, 0);
            // The row stays clickable for the list while the mark takes its own clicks.
            holder.tvDelete.setFocusable(false);
            row.addView(holder.tvDelete);
            row.setTag(holder);
            convertView = row;
        } else {
            // A recycled row reuses the holder set when it was created, so only the text and the
            // click handler are set again below.
            holder = (ViewHolder) convertView.getTag();
        }
        final UserInfo userInfo = getItem(position);
        holder.tvName.setText(userInfo.getUsername());
        // The handler is replaced on each bind and captures the account, not the position, so a
        // recycled row deletes the account it now shows.
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(userInfo);
            }
        });
        return convertView;
    }

    private void remove(UserInfo userInfo) {
        // remove(Object) compares with equals and drops only the first match, so a duplicate entry
        // stays in the list.
        accounts.remove(userInfo);
        // The list redraws before the listener hears of the delete.
        notifyDataSetChanged();
        if (listener != null) {
            listener.delete(userInfo);
            // empty() comes right after delete() of the last account. Without a listener neither
            // is called, but the row is still removed.
            if (accounts.isEmpty()) {
                listener.empty();
            }
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private static class ViewHolder {
        TextView tvName;
        TextView tvDelete;
    }
}
