/*
 * Shows a dialog that lists saved accounts and reports which one the user taps. showDialog
 * inflates the layout and creates the ListView and adapter, so it must run before setAccounts or
 * removeAccount, which use both. The adapter holds the same list object as the dialog. Changes
 * made by setAccounts and removeAccount therefore reach the rows once notifyDataSetChanged runs. A
 * tap goes from the adapter's onItemClick to the listener set by setListener.
 */
package com.qihoo360.accounts.sso;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.base.tools.DialogWidthTools;

import java.util.ArrayList;
import java.util.List;

public class AccountListDialog {

    private Context context;
    private ListView listView;
    private OnAccountClickListener listener;
    private AccountsAdapter adapter;
    /**
     * The adapter shares this list by reference, and the list is emptied and refilled in place
     * rather than replaced, so the adapter always sees current data.
     */
    private ArrayList<QihooAccount> accounts = new ArrayList<QihooAccount>();

    public AccountListDialog(Context context) {
        this.context = context;
    }

    /**
     * Returns the shown dialog, or null when the activity is finishing; the views are set up
     * either way, so the list can still be filled.
     */
    public Dialog showDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity, com.qihoo360.accounts.ui.base.R.style.qihoo_accounts_dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.account_list_dialog, null, false);
        setupViews(view, dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // Width comes from DialogWidthTools and height wraps the content; this is applied after
        // setContentView.
        dialog.getWindow().setLayout(DialogWidthTools.getWidthOfDialog(activity),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!activity.isFinishing()) {
            dialog.show();
            return dialog;
        }
        return null;
    }

    private void setupViews(View view, final Dialog dialog) {
        // The other-accounts button only dismisses the dialog and does not notify the listener.
        view.findViewById(R.id.qihoo_accounts_other_accounts_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        listView = (ListView) view.findViewById(R.id.qihoo_accounts_list);
        adapter = new AccountsAdapter(accounts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    public void setListener(OnAccountClickListener listener) {
        this.listener = listener;
    }

    /**
     * More than three accounts turns on a scrollbar that stays visible, and three or fewer hide
     * it; for example, four accounts enable the bar and turn off fading.
     */
    public void setAccounts(List<QihooAccount> accounts) {
        this.accounts.clear();
        this.accounts.addAll(accounts);
        if (this.accounts.size() > 3) {
            listView.setVerticalScrollBarEnabled(true);
            listView.setScrollbarFadingEnabled(false);
        } else {
            listView.setVerticalScrollBarEnabled(false);
            listView.setScrollbarFadingEnabled(true);
        }
        adapter.notifyDataSetChanged();
    }

    public void removeAccount(QihooAccount account) {
        accounts.remove(account);
        adapter.notifyDataSetChanged();
    }

    public int getAccountCount() {
        return accounts == null ? 0 : accounts.size();
    }

    public boolean isAccountListEmpty() {
        return getAccountCount() == 0;
    }

    public class AccountsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        public ArrayList<QihooAccount> mExistAccounts;

        public AccountsAdapter(ArrayList<QihooAccount> accounts) {
            mExistAccounts = accounts;
        }

        public void removeAccount(QihooAccount account) {
            mExistAccounts.remove(account);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mExistAccounts != null ? mExistAccounts.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // A position at or past the end of the list gives null instead of throwing.
            return (mExistAccounts != null && position < mExistAccounts.size()) ? mExistAccounts.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectAccountViewHolder viewHolder;
            // A recycled row without a holder tag is inflated again like a missing row, so the
            // cast below only ever sees rows this adapter tagged.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.account_list_item, parent, false);
                viewHolder = new SelectAccountViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SelectAccountViewHolder) convertView.getTag();
            }

            QihooAccount account = mExistAccounts.get(position);
            convertView(viewHolder, account);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped account is passed on only when a listener is set; otherwise the tap does
            // nothing.
            QihooAccount account = mExistAccounts.get(position);
            if (listener != null) {
                listener.onClick(account);
            }
        }
    }

    /**
     * Binds one row by writing the account's getAccount() value into the name view; being
     * protected, it can be overridden to bind more fields.
     */
    protected void convertView(SelectAccountViewHolder helper, QihooAccount account) {
        helper.setText(R.id.qihoo_accounts_sso_login_name, account.getAccount());
    }

    /**
     * Caches the child views of one list row by id, so a reused row looks up each id only once.
     */
    public static final class SelectAccountViewHolder {

        View itemView;
        SparseArray<View> views = new SparseArray<View>();

        public SelectAccountViewHolder(View view) {
            this.itemView = view;
        }

        public void setOnClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }

        public void setText(int viewId, String content) {
            TextView tv = findView(viewId);
            tv.setText(content);
        }

        /**
         * Checks the cache first and falls back to findViewById; a found view is stored, while an
         * id with no view returns null and is not cached. The cast to T is unchecked, so the
         * caller's type must match the view.
         */
        @SuppressWarnings("unchecked")
        public <T> T findView(int viewId) {

            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
            }
            if (view == null) {
                return null;
            }

            views.put(viewId, view);
            return (T) view;
        }

    }

    /**
     * Receives the account of the tapped row.
     */
    interface OnAccountClickListener {

        void onClick(QihooAccount account);
    }
}
