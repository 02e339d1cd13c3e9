/*
 * Lists SSR entries posted for the user's country, using the same row layout as the user's own
 * list plus an accept icon that is hidden once an entry is accepted. Tapping a row shows its
 * details. Tapping the accept icon asks for confirmation, then marks the item accepted and records
 * the accepter, taken from the stored email. It then writes the updated item to three database
 * paths, removes it from the local list and asks a BrandsFragmentPresenter to send a notification.
 * Each view holder owns its own presenter and registers itself as that presenter's accept
 * listener.
 */
package com.selnorix.ui.fragments.Brands.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnorix.R;
import com.selnorix.data.model.BrandsItem;
import com.selnorix.remote.FirebaseConstants;
import com.selnorix.ui.fragments.Brands.BrandsFragmentPresenter;
import com.selnorix.ui.utils.Common;

import java.util.List;
import java.util.Random;

public class BrandsSSRAdapter extends RecyclerView.Adapter<BrandsSSRAdapter.ViewHolder> {
    private static String TAG = BrandsSSRAdapter.class.getSimpleName();

    private Context mContext;

    private List<BrandsItem> brandsList;

    private int[] colors;

    private SharedPreferences prefs;
    /**
     * Read once in the constructor; the allSsr and created-SSR paths written on accept are both
     * keyed by it.
     */
    private String countryCode;


    public BrandsSSRAdapter(List<BrandsItem> brandsList, Context context) {
        this.brandsList = brandsList;
        mContext = context;

        colors = context.getResources().getIntArray(R.array.colors_array);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        countryCode = prefs.getString("mCurrentUserCountryCode", null);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ssr_brands_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BrandsSSRAdapter.ViewHolder holder, int position) {
        final BrandsItem model = brandsList.get(position);
        holder.ssr_title.setText(model.title);
        holder.ssr_desc.setText(model.description);
        holder.tv_avatar.setText(model.title.substring(0, 1));

        // A random color is picked per bind, as in the user's own list, so an item's color is not
        // stable across rebinds.
        int randomColor = colors[new Random().nextInt(colors.length)];
        // mutate keeps the color change on this view's own drawable, not on others sharing the
        // resource.
        GradientDrawable gradientDrawable = (GradientDrawable) holder.tv_avatar.getBackground().mutate();
        gradientDrawable.setColor(randomColor);

        // Both branches set the visibility, so a recycled holder that last showed an accepted item
        // does not keep the icon hidden.
        if (model.isAccepted) {
            holder.accept_ssr_iv.setVisibility(View.GONE);
        } else {
            holder.accept_ssr_iv.setVisibility(View.VISIBLE);
        }

        if (model.locationName != null) {
            // timestamp must parse as a long whenever locationName is set, or parseLong throws
            // NumberFormatException.
            String text = model.locationName + ", " + Common.getTimeAgo(Long.parseLong(model.timestamp));
            holder.ssr_address.setText(text);
            holder.ssr_address.setTextColor(randomColor);
            holder.ssr_address.setVisibility(View.VISIBLE);
        } else {
            holder.ssr_address.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return brandsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            BrandsFragmentPresenter.AcceptSSRListener {

        public TextView ssr_title, ssr_desc, tv_avatar, ssr_address;
        public ImageView accept_ssr_iv;
        public View layout_ssr_content;

        /**
         * Each holder creates its own presenter, so its notifications and accept callbacks go
         * through that instance.
         */
        private BrandsFragmentPresenter presenter;

        public ViewHolder(View itemView) {
            super(itemView);
            ssr_title = (TextView) itemView.findViewById(R.id.ssr_title);
            ssr_desc = (TextView) itemView.findViewById(R.id.ssr_desc);
            tv_avatar = (TextView) itemView.findViewById(R.id.textViewAvatar);
            ssr_address = (TextView) itemView.findViewById(R.id.ssr_address);
            accept_ssr_iv = (ImageView) itemView.findViewById(R.id.accept_ssr_iv);
            layout_ssr_content = itemView.findViewById(R.id.layout_ssr_content);

            presenter = new BrandsFragmentPresenter();
            presenter.setAcceptSSRListener(this);

            accept_ssr_iv.setOnClickListener(this);
            layout_ssr_content.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.accept_ssr_iv:
                    displayConfirmDialog(getAdapterPosition());
                    break;
                case R.id.layout_ssr_content:
                    showDetailDialog(getAdapterPosition());
                    break;
            }
        }

        /**
         * The position is the holder's adapter position as read at click time.
         */
        private void showDetailDialog(final int position) {
            BrandsItem brandsItem = brandsList.get(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(brandsItem.title);
            builder.setMessage(brandsItem.description);
            builder.setPositiveButton("OK", null);
            builder.show();
        }

        private void displayConfirmDialog(final int position) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Do you want to take on this SSR?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

                    // The email and id are read when the user confirms rather than at
                    // construction, so the currently stored user is used.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    String user_email = prefs.getString("mCurrentUserEmail", null);
                    String my_uid = prefs.getString("mCurrentUserId", null);

                    BrandsItem brandsItem = brandsList.get(position);
                    brandsItem.isAccepted = true;
                    // Keeps the part of the stored email before the first @: for a value like
                    // ab12@host the field gets ab12, and a value with no @ is kept whole.
                    brandsItem.personAcceptedPhoneNumber = user_email.split("@")[0];
                    // Overwrites the entry in the shared allSsr list for the country with the
                    // accepted copy.
                    FirebaseConstants.getSSRTableDatabase()
                            .child("allSsr")
                            .child(countryCode)
                            .child(brandsItem.ssrItemKey)
                            .setValue(brandsItem);

                    // Writes the same copy under the creator's id in the created-SSR table.
                    FirebaseConstants.getCreatedSSRTableDatabase()
                            .child(countryCode)
                            .child(brandsItem.userId)
                            .child(brandsItem.ssrItemKey)
                            .setValue(brandsItem);

                    // Writes it again under the accepter's own id, so both users' nodes hold the
                    // accepted item.
                    FirebaseConstants.getCreatedSSRTableDatabase()
                            .child(countryCode)
                            .child(my_uid)
                            .child(brandsItem.ssrItemKey)
                            .setValue(brandsItem);

                    brandsList.remove(getAdapterPosition());
                    notifyItemRemoved(getAdapterPosition());

                    // Sent after the local removal, with the item already marked accepted and
                    // holding the accepter.
                    presenter.pushNotification(brandsItem, mContext);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        /**
         * Called by the presenter this holder registered with in its constructor; it leaves the
         * row unchanged.
         */
        @Override
        public void ssrAccepted() {

        }
    }
}
