/*
 * Builds the top-level brands screen as a vertical list of category sections, each with a title
 * and its own nested RecyclerView. getItemViewType maps each BrandsCategory's category string to a
 * section type, and onCreateViewHolder inflates the matching layout. onBindViewHolder then hands
 * the holder to a configure method, which creates a child adapter over that category's
 * brandsItemsList. Featured sections use a three-column grid of BrandsFeaturedAdapter, while the
 * two SSR sections use vertical lists of BrandsMySSRAdapter or BrandsSSRAdapter. Sections are
 * added through addCategory and checked with hasCategory; neither calls a notify method, so the
 * view does not change until one is called.
 */
package com.selnorix.ui.fragments.Brands.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnorix.R;
import com.selnorix.data.model.BrandsCategory;
import com.selnorix.ui.fragments.Brands.interfaces.AddSSRListener;
import com.selnorix.ui.utils.RecyclerViewWEmptySupport;

import java.util.ArrayList;
import java.util.List;

public class BrandsMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = BrandsMainAdapter.class.getSimpleName();

    /**
     * View-type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int FEATURED = 1;
    public static final int MY_SSR = 2;
    public static final int SSR = 3;

    private Context mContext;
    /**
     * Public and mutable, so outside code can read or change the sections directly; each entry's
     * index is its section's row.
     */
    public List<BrandsCategory> brandsCategoryList;

    /**
     * Receives the tap on the new-SSR link in the user's own SSR section.
     */
    private AddSSRListener addSSRListener;

    /**
     * Every section layout must define categoryTitleTextView, recyclerView and
     * recyclerViewEmptyView, since each holder looks up these ids in its own layout.
     */
    public class FeaturedViewHolder extends RecyclerView.ViewHolder {
        public TextView categoryTitle;
        public RecyclerViewWEmptySupport recyclerView;
        public LinearLayout emptyView;

        public FeaturedViewHolder(View itemView) {
            super(itemView);
            categoryTitle = (TextView) itemView.findViewById(R.id.categoryTitleTextView);
            recyclerView = (RecyclerViewWEmptySupport) itemView.findViewById(R.id.recyclerView);
            emptyView = (LinearLayout) itemView.findViewById(R.id.recyclerViewEmptyView);
        }
    }

    /**
     * Holder for the user's own SSR section, which also has a link that starts the add-SSR flow.
     */
    public class MySSRViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView categoryTitle;
        public TextView newMySsr;
        public RecyclerViewWEmptySupport recyclerView;
        public LinearLayout emptyView;

        public MySSRViewHolder(View itemView) {
            super(itemView);
            categoryTitle = (TextView) itemView.findViewById(R.id.categoryTitleTextView);
            newMySsr = (TextView) itemView.findViewById(R.id.new_my_ssr_tv);
            recyclerView = (RecyclerViewWEmptySupport) itemView.findViewById(R.id.recyclerView);
            emptyView = (LinearLayout) itemView.findViewById(R.id.recyclerViewEmptyView);

            newMySsr.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Delegates to the listener given to the constructor; the adapter itself starts
            // nothing.
            addSSRListener.loadAddSSRListenerActivity();
        }

    }

    public class SSRViewHolder extends RecyclerView.ViewHolder {
        public TextView categoryTitle;
        public RecyclerViewWEmptySupport recyclerView;
        public LinearLayout emptyView;

        public SSRViewHolder(View itemView) {
            super(itemView);
            categoryTitle = (TextView) itemView.findViewById(R.id.categoryTitleTextView);
            recyclerView = (RecyclerViewWEmptySupport) itemView.findViewById(R.id.recyclerView);
            emptyView = (LinearLayout) itemView.findViewById(R.id.recyclerViewEmptyView);
        }
    }

    public BrandsMainAdapter(Context mContext, AddSSRListener addSSRListener) {
        this.mContext = mContext;
        this.addSSRListener = addSSRListener;
        this.brandsCategoryList = new ArrayList<>();
    }

    /**
     * Inserts at the given index and shifts later sections down. The index must be between 0 and
     * the current size: adding at 0 to an empty list works, while adding at 1 throws
     * IndexOutOfBoundsException. No notify call is made here.
     */
    public void addCategory(BrandsCategory brandsCategory, int position) {
        this.brandsCategoryList.add(position, brandsCategory);
    }

    public boolean hasCategory(String cat_title) {
        /*
        Checks whether a category with this title is already present.
         */
        for(int i = 0; i < brandsCategoryList.size(); i++) {
            // The match is exact and case-sensitive. equals is called on each stored title, so
            // every stored category needs a non-null cat_title; a null argument simply returns
            // false.
            if (brandsCategoryList.get(i).cat_title.equals(cat_title)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case FEATURED:
                View viewFeatured = inflater.inflate(R.layout.brands_featured_list_item, parent, false);
                viewHolder = new FeaturedViewHolder(viewFeatured);
                break;
            case MY_SSR:
                View viewMySsr = inflater.inflate(R.layout.brands_my_ssr_list_item, parent, false);
                viewHolder = new MySSRViewHolder(viewMySsr);
                break;
            case SSR:
                View viewSsr = inflater.inflate(R.layout.brands_ssr_list_item, parent, false);
                viewHolder = new SSRViewHolder(viewSsr);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Switches on the holder's own view type rather than recomputing it from the position, so
        // each cast matches the class that onCreateViewHolder built for that type.
        switch (viewHolder.getItemViewType()) {
            case FEATURED:
                FeaturedViewHolder featuredViewHolder = (FeaturedViewHolder) viewHolder;
                configureFeaturedViewHolder(featuredViewHolder, position);
                break;
            case MY_SSR:
                MySSRViewHolder mySSRViewHolder = (MySSRViewHolder) viewHolder;
                configureMySSRViewHolder(mySSRViewHolder, position);
                break;
            case SSR:
                SSRViewHolder ssrViewHolder = (SSRViewHolder) viewHolder;
                configureSSRViewHolder(ssrViewHolder, position);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return brandsCategoryList.size();
    }

    /**
     * Each bind creates a fresh child adapter and layout manager, so a recycled section row shows
     * the items of the category now at this position, not those it showed before.
     */
    private void configureFeaturedViewHolder(FeaturedViewHolder holder, int position) {
        BrandsCategory bcModel = brandsCategoryList.get(position);
        holder.categoryTitle.setText(bcModel.cat_title);
        // Three columns, scrolling vertically and not reversed: seven logos fill rows of 3, 3 and
        // 1.
        holder.recyclerView.setLayoutManager(new GridLayoutManager(holder.recyclerView.getContext(), 3, GridLayoutManager.VERTICAL, false));
        BrandsFeaturedAdapter brandsFeaturedAdapter = new BrandsFeaturedAdapter(bcModel.brandsItemsList, mContext);
        holder.recyclerView.setAdapter(brandsFeaturedAdapter);
        // Hands this section's empty-state layout to the custom RecyclerView after its adapter is
        // set.
        holder.recyclerView.setEmptyView(holder.emptyView);
    }

    private void configureMySSRViewHolder(MySSRViewHolder holder, int position) {
        BrandsCategory bcModel = brandsCategoryList.get(position);
        holder.categoryTitle.setText(bcModel.cat_title);
        // The SSR sections list one item per row instead of the featured grid.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.recyclerView.getContext()));
        BrandsMySSRAdapter brandsMySSRAdapter = new BrandsMySSRAdapter(bcModel.brandsItemsList, mContext);
        holder.recyclerView.setAdapter(brandsMySSRAdapter);
        holder.recyclerView.setEmptyView(holder.emptyView);
    }

    private void configureSSRViewHolder(SSRViewHolder holder, int position) {
        BrandsCategory bcModel = brandsCategoryList.get(position);
        holder.categoryTitle.setText(bcModel.cat_title);
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.recyclerView.getContext()));
        BrandsSSRAdapter brandsSSRAdapter = new BrandsSSRAdapter(bcModel.brandsItemsList, mContext);
        holder.recyclerView.setAdapter(brandsSSRAdapter);
        holder.recyclerView.setEmptyView(holder.emptyView);
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the category string, not the position, so sections may appear in any
        // order; a list holding ssr_cat then featured_brand_cat yields types 3 then 1.
        BrandsCategory brandsCategory = brandsCategoryList.get(position);
        switch (brandsCategory.category) {
            case "featured_brand_cat":
                return FEATURED;
            case "my_ssr_cat":
                return MY_SSR;
            case "ssr_cat":
                return SSR;
            default:
                return 0;
        }
    }

}
