/*
 * Binds a list of Account entries to rows inflated from a layout looked up by name at runtime.
 * Each row shows the user name and the last-played game name. Each row's delete icon gets a
 * DeleteClickListener, which opens a confirmation dialog. The listener set through
 * setOnClickDeleteAccountListener is read only when a deletion is confirmed, so it may be set or
 * replaced after rows are built.
 */
package app.ad.constants;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.entity.Account;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

public class AccountListAdapter extends ArrayAdapter<Account> {
    /**
     * Package-private so DeleteConfirmListener can read it when a deletion is confirmed; while it
     * is null, confirming only closes the dialog.
     */
    DeleteAccountListener deleteListener;

    public AccountListAdapter(Context context, List<Account> accounts) {
        // Resource id 0 is passed because getView always inflates its own layout and never uses
        // the ArrayAdapter default.
        super(context, 0, accounts);
    }

    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in the view tag, so the findViewById lookups
        // run once per inflated row rather than on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext())
                    .inflate(XResourceUtil.getLayoutId(getContext(), "sp_adapter_miltiaccount"), viewGroup, false);
            holder.appIcon = (ImageView) convertView.findViewById(XResourceUtil.getId(getContext(), "img_multiaccount_appicon"));
            holder.deleteButton = (ImageView) convertView.findViewById(XResourceUtil.getId(getContext(), "img_multiaccount_delete"));
            holder.userNameView = (TextView) convertView.findViewById(XResourceUtil.getId(getContext(), "txt_multiaccount_username"));
            holder.gameNameView = (TextView) convertView.findViewById(XResourceUtil.getId(getContext(), "txt_multiaccount_gamename"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Account account = getItem(position);
        if (account != null) {
            String userName = account.getUserName();
            holder.userNameView.setText(userName);
            holder.gameNameView.setText("最近登陆 : " + account.getGameName());
            // A new listener is built on every bind so it captures this position and user name; a
            // recycled row never reports the values of the row it used to show.
            holder.deleteButton.setOnClickListener(new DeleteClickListener(this, userName, position));
        }
        return convertView;
    }

    public void setOnClickDeleteAccountListener(DeleteAccountListener listener) {
        this.deleteListener = listener;
    }

    private class ViewHolder {
        public ImageView appIcon;
        public ImageView deleteButton;
        public TextView userNameView;
        public TextView gameNameView;

        private ViewHolder() {
        }
    }

    public interface DeleteAccountListener {
        void onClickDeleteAccount(String userName, int position);
    }
}
