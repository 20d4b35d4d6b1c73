/*
 * Binds a list of Account entries to rows inflated from a layout looked up by name at runtime,
 * showing each username and last login time next to a copy control. Row views are recycled through
 * a holder stored in the view tag. Taps on the copy control go to a single listener set through
 * setOnClickAccountListener, which can be attached or replaced after the adapter is built.
 */
package app.ad.constants;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sp.sdk.entity.Account;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

public class AccountHistoryAdapter extends ArrayAdapter<Account> {

    /**
     * Caches the three looked-up child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView usernameView;
        public TextView timeView;
        public TextView copyView;
    }

    private OnCopyAccountListener listener;

    public AccountHistoryAdapter(Context context, List<Account> accounts) {
        // Passes 0 as the layout resource because getView inflates its own layout and does not use
        // ArrayAdapter's default row creation.
        super(context, 0, accounts);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder is attached with setTag; otherwise the holder saved earlier is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // attachToRoot is false so the list, not this call, adds the row to parent.
            convertView = inflater.inflate(XResourceUtil.getLayoutId(getContext(), "sp_adapter_history_account"), parent, false);
            viewHolder.usernameView = (TextView) convertView.findViewById(XResourceUtil.getId(getContext(), "txt_history_account_username"));
            viewHolder.timeView = (TextView) convertView.findViewById(XResourceUtil.getId(getContext(), "txt_history_account_time"));
            viewHolder.copyView = (TextView) convertView.findViewById(XResourceUtil.getId(getContext(), "tv_copy_account"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Account account = getItem(position);
        // If the item is null, the row keeps the text and click handler left from its previous
        // binding.
        if (account != null) {
            final String username = account.getUserName();
            viewHolder.usernameView.setText("账号 : " + username);
            viewHolder.timeView.setText("最后登陆 : " + account.getLoginTime());
            // The handler is set again on every bind so a recycled row reports the username and
            // position of its current item, not the one it first showed.
            viewHolder.copyView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after rows are bound still
                    // receives clicks.
                    if (listener != null) {
                        listener.onClickCopyAccount(username, position);
                    }
                }
            });
        }

        return convertView;
    }

    public void setOnClickAccountListener(OnCopyAccountListener listener) {
        this.listener = listener;
    }

    public interface OnCopyAccountListener {

        void onClickCopyAccount(String account, int position);
    }

}
