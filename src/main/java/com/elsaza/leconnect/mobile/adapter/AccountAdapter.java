/*
 * Shows a list of saved accounts in a RecyclerView and lets the user pick one to edit or delete
 * one. onCreateViewHolder inflates account_item rows, and bindAccount fills each row from the
 * AccountInfo at that index and wires two taps. A row tap makes that account the only selected
 * one, rebinds every row and starts UpdateAccountActivity with the account attached. A delete tap
 * records the account in selectedAccount and asks for confirmation; the confirm listener reads
 * that field, calls ApiManager, and on success swaps in a new AccountListFragment. The list given
 * to the constructor is used directly, not copied, so its selection flags are shared with whoever
 * created it.
 */
package com.elsaza.leconnect.mobile.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.activity.UpdateAccountActivity;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.fragment.AccountListFragment;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.AccountInfo;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.util.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AccountAdapter extends RecyclerView.Adapter  {

    /**
     * Serves as the Context for intents and dialogs and supplies the FragmentManager used after a
     * delete succeeds.
     */
    public FragmentActivity activity;
    private AccountListFragment accountListFragment;
    private RecyclerView recyclerView;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ArrayList<AccountInfo> accounts;
    /**
     * Written by the delete button and read by confirmDeleteListener; it holds whichever account's
     * delete button was tapped last, so a confirm acts on that one.
     */
    private AccountInfo selectedAccount;

    public AccountAdapter(RecyclerView recyclerView, FragmentActivity activity, ArrayList<AccountInfo> accounts) {
        this.accounts = accounts;
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size on each call, so changes to that list show up only after a
        // notify call.
        return this.accounts.size();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createAccountViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindAccount((AccountViewHolder) viewHolder, i);
    }

    /**
     * Each branch below sets state explicitly because a recycled holder still carries the
     * selection, visibility and listeners of the row it showed before.
     */
    public void bindAccount( final AccountViewHolder holder, int i) {
        final AccountInfo account = this.accounts.get(i);

        DebugLog.info("AccountAdapter", "removable ="+account.getRemovable());

        holder.nameText.setText(account.getName());

        if(account.isSelected())
        {
            holder.selectIcon.setSelected(true);
            holder.layout.setSelected(true);
        }else
        {
            holder.selectIcon.setSelected(false);
            holder.layout.setSelected(false);
        }

        // A removable value of 0 hides the delete button and every other value shows it, so 1 and
        // -1 both make it visible.
        if(account.getRemovable() == 0)
        {
            holder.deleteButton.setVisibility(View.GONE);
        }else
        {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Only the row whose index equals holder.getAdapterPosition() ends up active, so at most one
                // account is active after a click.
                for (int i = 0; i < accounts.size(); i++) {
                    // Compared with the position at tap time, not the bind index i; if
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1), no index matches
                    // and every account is cleared, yet the captured account still opens.
                    if (i == holder.getAdapterPosition()) {
                        accounts.get(i).setSelected(true);
                    } else {
                        accounts.get(i).setSelected(false);
                    }
                }
                // Notify any registered observers that the data set has changed.
                notifyDataSetChanged();
                openUpdateAccount(account);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DebugLog.info("AccountAdapter", "delete ="+account.getLoginId());
                // Stored before the dialog opens because the confirm listener is a shared field
                // with no reference to this row.
                selectedAccount = account;
                // Confirm and cancel both close the dialog through DialogHelper; only
                // confirmDeleteListener leads on to the network call.
                DialogHelper.showConfirm(activity, 3, activity.getResources().getString(R.string.delete_account_message),
                        activity.getResources().getString(R.string.yes), confirmDeleteListener,
                        activity.getResources().getString(R.string.no), cancelDeleteListener);
            }
        });
    }

    void openUpdateAccount(AccountInfo account) {
        Intent intent = new Intent();
        intent.setClass(this.activity, UpdateAccountActivity.class);
        // putExtra accepts the AccountInfo only because it is Serializable or Parcelable; the
        // result returns to the host activity's onActivityResult with request code 1.
        intent.putExtra("account", account);
        activity.startActivityForResult(intent, 1);
    }

    DialogInterface.OnClickListener confirmDeleteListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the confirmation first; deleteAccount then opens its own progress dialog.
            DialogHelper.dismissAlert();
            DebugLog.info("AccountAdapter", "account loginId =" + selectedAccount.getLoginId()
                    + ", account name=" + selectedAccount.getName());
            deleteAccount(selectedAccount.getLoginId());
        }
    };

    DialogInterface.OnClickListener cancelDeleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DialogHelper.dismissAlert();
        }
    };

    /**
     * Closes the error alert shown when the delete request fails.
     */
    DialogInterface.OnClickListener resultDismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DialogHelper.dismissAlert();
        }
    };


    /**
     * The progress dialog stays up until ApiManager calls back; each callback dismisses it first,
     * then either reports the error or reloads the list.
     */
    void deleteAccount(String loginId) {

        DebugLog.info("AccountAdapter", "deleteAccount, loginId =" + loginId);
        DialogHelper.showProgress(activity);

        ApiManager.getInstance().deleteAccount(loginId,
                new ApiManager.DeleteAccountListener() {
                    @Override
                    public void onError(ErrorInfo error) {
                        DialogHelper.dismissProgress();

                        // The text joins the error message and code with a colon, so a message
                        // "Not found" with code 404 gives "Not found:404".
                        DialogHelper.showAlert(activity, 1,
                                error.getMessage() + ":" + error.getCode(),
                                resultDismissListener);
                    }

                    @Override
                    public void onSuccess(String loginId) {
                        DialogHelper.dismissProgress();
                        // The adapter's own list is left unchanged; the deleted row goes away only
                        // through the fresh fragment.
                        showAccountFragment();
                    }
                });
    }

    /**
     * i is the view type, which this adapter never varies, so every row uses the account_item
     * layout.
     */
    public AccountViewHolder createAccountViewHolder(final ViewGroup parent, final int i) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_item, parent, false);
        final AccountViewHolder accountViewHolder = new AccountViewHolder(v);
        return accountViewHolder;

    }

    /**
     * The casts assume account_item contains these ids with these view types; a mismatch throws
     * ClassCastException when the holder is created.
     */
    public static class AccountViewHolder extends RecyclerView.ViewHolder  {
        public ImageView selectIcon;
        public TextView nameText;
        public ImageView deleteButton;
        public RelativeLayout layout;

        public AccountViewHolder(View v) {
            super(v);
            selectIcon = (ImageView)v.findViewById(R.id.account_select);
            nameText = (TextView)v.findViewById(R.id.account_name);
            deleteButton = (ImageView)v.findViewById(R.id.delete);
            layout = (RelativeLayout)v.findViewById(R.id.account_layout);
        }
    }


    /**
     * Replaces whatever is in R.id.mainFragments with a new AccountListFragment instance rather
     * than refreshing this adapter.
     */
    void showAccountFragment() {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        accountListFragment = new AccountListFragment();
        transaction.replace(R.id.mainFragments, accountListFragment);
        transaction.commit();
    }
}
