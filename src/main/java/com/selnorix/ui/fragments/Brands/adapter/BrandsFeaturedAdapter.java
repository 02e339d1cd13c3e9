/*
 * Binds a list of BrandsItem entries to a grid of circular logo images, each loaded by Picasso
 * with a small placeholder shown while the image is fetched. Tapping a cell opens BrandsDetail
 * with the tapped item passed as an intent extra. refillAdapter appends to the same list the
 * adapter reads from, so that list is state shared between callers and the adapter.
 */
package com.selnorix.ui.fragments.Brands.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnorix.R;
import com.selnorix.data.model.BrandsItem;
import com.selnorix.ui.fragments.Brands.activities.BrandsDetail;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class BrandsFeaturedAdapter extends RecyclerView.Adapter<BrandsFeaturedAdapter.ViewHolder> {

    private Context mContext;

    /**
     * Held by reference, not copied: refillAdapter changes it, and the parent adapter passes in a
     * category's own list, so changes made elsewhere show up on the next bind.
     */
    private List<BrandsItem> brandsList;

    public BrandsFeaturedAdapter(List<BrandsItem> brandsList, Context context) {
        this.brandsList = brandsList;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_featured_brands_grid, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BrandsFeaturedAdapter.ViewHolder holder, int position) {
        final BrandsItem model = brandsList.get(position);
        Picasso.with(mContext)
                .load(model.logo)
                .placeholder(R.drawable.selnorix_image_place_holder_small)
                .into(holder.img_brand);
    }

    @Override
    public int getItemCount() {
        return brandsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircleImageView img_brand;

        public ViewHolder(View itemView) {
            super(itemView);

            img_brand = (CircleImageView) itemView.findViewById(R.id.img_brand);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, BrandsDetail.class);
            // getAdapterPosition is read at click time, so the item sent is the one now shown even
            // if earlier insertions shifted the rows.
            intent.putExtra(BrandsDetail.BRANDS_ITEM, brandsList.get(getAdapterPosition()));
            mContext.startActivity(intent);
        }
    }

    public void refillAdapter(BrandsItem brandsItem) {
        brandsList.add(brandsItem);
        // After the add, the new item is last, so its index is size minus one. With 4 items before
        // the add, size becomes 5 and the insert is reported at index 4.
        notifyItemInserted(getItemCount() -1);
    }

}
