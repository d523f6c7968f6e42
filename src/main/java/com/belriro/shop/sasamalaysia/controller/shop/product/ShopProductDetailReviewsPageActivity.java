/*
 * Shows a paged list of reviews for one product. onCreate reads productID and allowReview from the
 * launching intent, shows a loader and requests page 1. onReviewsLoaded appends each page to the
 * shared reviews list, stores the total page and review counts, and refreshes the list and the
 * toolbar title. The inner ReviewsAdapter reads the same state through the static accessors.
 * Binding the last row moves currentPage forward and fetches again while both the review count and
 * the page count leave more to load.
 */
package com.belriro.shop.sasamalaysia.controller.shop.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.api.shop.product.ReviewsFetchTask;
import com.belriro.shop.sasamalaysia.api.shop.product.ReviewsListener;
import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.ProductReviewViewHolder;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore;

import kotlin.collections.CollectionsKt;

import org.jetbrains.anko.AndroidDialogsKt;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 1. Fetch reviews from API and Populate.
 */
public final class ShopProductDetailReviewsPageActivity extends AppCompatActivity implements View.OnClickListener, ReviewsListener {
    /**
     * Pages are appended in the order their callbacks arrive and nothing here clears the list, so
     * it holds every page loaded so far.
     */
    private ArrayList<ProductStore.ProductReview> reviews = new ArrayList<>();
    private String productId = "";
    /**
     * Both totals arrive from the server as strings, and the adapter parses them with
     * Integer.parseInt to decide whether to load more.
     */
    private String totalReviews = "0";
    private String totalPages = "0";
    private String allowReview = "0";
    /**
     * One-based page number sent as "page=" and raised by one each time the adapter asks for more.
     */
    private int currentPage = 1;
    public ProgressDialog progressDialog;
    /**
     * Maps a view resource id to its view so findCachedView looks each id up only once.
     */
    private HashMap viewCache;

    /**
     * These static accessors give the inner adapter access to the private paging state and to
     * fetchReviews.
     */
    public static final int getCurrentPage(ShopProductDetailReviewsPageActivity activity) {
        return activity.currentPage;
    }

    public static final void loadReviews(ShopProductDetailReviewsPageActivity activity) {
        activity.fetchReviews();
    }

    public static final ArrayList getReviews(ShopProductDetailReviewsPageActivity activity) {
        return activity.reviews;
    }

    public static final String getTotalPages(ShopProductDetailReviewsPageActivity activity) {
        return activity.totalPages;
    }

    public static final String getTotalReviews(ShopProductDetailReviewsPageActivity activity) {
        return activity.totalReviews;
    }

    public static final void setCurrentPage(ShopProductDetailReviewsPageActivity activity, int value) {
        activity.currentPage = value;
    }

    private final void fetchReviews() {
        // The loader shown here is hidden in onReviewsLoaded, so each request pairs one show with
        // one hide.
        AppUtils.instance.showLoader(this.progressDialog);
        // The body carries product_id and page; for example, product "42" on page 2 encodes the
        // pairs "product_id=42" and "page=2".
        String body = new RequestEncoder().encode(CollectionsKt.arrayListOf(new String[]{
            "product_id=" + this.productId, "page=" + this.currentPage
        }));

        // The route name is looked up under the "reviews" key of the app's route settings; the
        // task reports back to this activity through onReviewsLoaded.
        String route = AppConfig.settings.getRoutes().get("reviews");
        new ReviewsFetchTask(body, this).execute("https://shop.example/index.php?route=app/" + route);
    }

    private final void setupToolbar() {
        this.findCachedView(R.id.toolbar_default_left_button).setOnClickListener(this);
        // onCreate runs this before allowReview is defaulted, so a missing extra is null here;
        // "1".equals(null) is false, so the add button is hidden in that case.
        if ("1".equals(this.allowReview)) {
            ((ImageButton) this.findCachedView(R.id.toolbar_default_right_button)).setImageResource(R.drawable.ic_add);
            this.findCachedView(R.id.toolbar_default_right_button).setOnClickListener(this);
        }
        else {
            this.findCachedView(R.id.toolbar_default_right_button).setVisibility(View.GONE);
        }
    }

    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        // A stored null reads back the same as a missing key, so an id with no view is looked up
        // again on every call.
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onReviewsLoaded(ArrayList<ProductStore.ProductReview> reviewArrayList, String total, String totalReview, Object message, boolean success) {
        // The loader is hidden whether or not the request succeeded; success and message are not
        // used here.
        AppUtils.instance.hideLoader(this.progressDialog);
        // A null page adds nothing, so the list keeps what earlier pages loaded.
        this.reviews.addAll((reviewArrayList != null) ? reviewArrayList : new ArrayList<ProductStore.ProductReview>());
        this.totalReviews = totalReview;
        this.totalPages = total;

        RecyclerView reviewsRecyclerView = (RecyclerView) this.findCachedView(R.id.reviewsRecycleView);
        RecyclerView.Adapter adapter = reviewsRecyclerView.getAdapter();
        // The adapter may not be set yet if the callback comes before onCreate attaches it, and
        // then the refresh is skipped.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        TextView toolbarTitle = (TextView) this.findCachedView(R.id.toolbar_default_title);

        String reviewCount = this.totalReviews;
        if (reviewCount == null) {
            reviewCount = "";
        }

        // For example, a totalReviews of "12" gives "12 " followed by the reviews title string; a
        // null total leaves only a leading space before the title.
        toolbarTitle.setText(reviewCount + ' ' + this.getResources().getString(R.string.reviews_title));
    }

    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    public void onClick(View v) {
        // A null view gives a null id, so neither branch runs.
        Integer viewId = v != null ? v.getId() : null;
        if (viewId != null && viewId == R.id.toolbar_default_left_button) {
            this.onBackPressed();
        } else if (viewId != null && viewId == R.id.toolbar_default_right_button) {
            Intent intent = new Intent(this, ShopProductDetailReviewAddActivity.class);
            intent.putExtra("productID", this.productId);
            this.startActivity(intent);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        this.setContentView(R.layout.activity_shop_product_detail_reviews_page);
        this.allowReview = this.getIntent().getStringExtra("allowReview");
        setupToolbar();

        // The default is applied only after setupToolbar has already read the extra.
        if (this.allowReview == null) {
            this.allowReview = "0";
        }

        // The dialog must exist before fetchReviews, because fetchReviews shows it.
        this.progressDialog = AndroidDialogsKt.indeterminateProgressDialog(this, this.getResources().getString(R.string.loading_title), "", null);
        this.productId = this.getIntent().getStringExtra("productID");
        this.fetchReviews();

        RecyclerView reviewsRecyclerView = (RecyclerView) this.findCachedView(R.id.reviewsRecycleView);

        reviewsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter is attached after the fetch starts; onReviewsLoaded's null check covers a
        // reply that comes first.
        reviewsRecyclerView.setAdapter(new ShopProductDetailReviewsPageActivity.ReviewsAdapter(this));
    }

    protected void onDestroy() {
        super.onDestroy();
        // Hides a loader that may still be showing when the screen closes during a request.
        AppUtils.instance.hideLoader(this.progressDialog);
    }

    protected void onResume() {
        super.onResume();
        AppUtils.instance.trackScreen(this, "ShopProductReviewsPage");
    }

    /**
     * Binds each review into a ProductReviewViewHolder and triggers the next page from the last
     * bound row.
     */
    private final class ReviewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;

        @Override
        public int getItemCount() {
            return ShopProductDetailReviewsPageActivity.getReviews(ShopProductDetailReviewsPageActivity.this).size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int loaded;
            // Breaking out of this labeled block goes to the page increment below, and the normal
            // path returns without loading.
            loadMore: {
                ((ProductReviewViewHolder)holder).bind(((ProductStore.ProductReview) ShopProductDetailReviewsPageActivity.getReviews(ShopProductDetailReviewsPageActivity.this).get(position)).getAuthor(), ((ProductStore.ProductReview)ShopProductDetailReviewsPageActivity.getReviews(ShopProductDetailReviewsPageActivity.this).get(position)).getDateAdded(), ((ProductStore.ProductReview)ShopProductDetailReviewsPageActivity.getReviews(ShopProductDetailReviewsPageActivity.this).get(position)).getText(), ((ProductStore.ProductReview)ShopProductDetailReviewsPageActivity.getReviews(ShopProductDetailReviewsPageActivity.this).get(position)).getRating(), position);
                // Request the next page when the last loaded review is bound
                if (position == ShopProductDetailReviewsPageActivity.getReviews(ShopProductDetailReviewsPageActivity.this).size() - 1) {
                    loaded = ShopProductDetailReviewsPageActivity.getReviews(ShopProductDetailReviewsPageActivity.this).size();
                    String limit = ShopProductDetailReviewsPageActivity.getTotalReviews(ShopProductDetailReviewsPageActivity.this);
                    // Example: 25 reviews in 10-per-page pages. After page 1, 10 < 25 and page 1 <
                    // 3, so binding row 9 loads page 2. After page 3, 25 < 25 fails and loading
                    // stops.
                    if (loaded < Integer.parseInt(limit)) {
                        loaded = ShopProductDetailReviewsPageActivity.getCurrentPage(ShopProductDetailReviewsPageActivity.this);
                        limit = ShopProductDetailReviewsPageActivity.getTotalPages(ShopProductDetailReviewsPageActivity.this);
                        // Both limits must allow another page, so a count that disagrees with
                        // totalPages cannot push currentPage past the last page.
                        if (loaded < Integer.parseInt(limit)) {
                            break loadMore;
                        }
                    }
                }

                return;
            }

            // The page is raised before the fetch so the request body carries the new page number.
            loaded = ShopProductDetailReviewsPageActivity.getCurrentPage(ShopProductDetailReviewsPageActivity.this) + 1;
            ShopProductDetailReviewsPageActivity.setCurrentPage(ShopProductDetailReviewsPageActivity.this, loaded);
            ShopProductDetailReviewsPageActivity.loadReviews(ShopProductDetailReviewsPageActivity.this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = this.context;
            // attachToRoot is false because RecyclerView attaches the cell itself.
            View view = LayoutInflater.from(context).inflate(R.layout.cell_product_detail_reviews, parent, false);
            return new ProductReviewViewHolder(context, view);
        }

        public ReviewsAdapter(Context context) {
            super();
            this.context = context;
        }
    }
}
