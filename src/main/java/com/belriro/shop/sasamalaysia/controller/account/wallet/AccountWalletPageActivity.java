package com.belriro.shop.sasamalaysia.controller.account.wallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.data.session.WalletData;
import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.belriro.shop.sasamalaysia.network.task.wallet.WalletRequestTask;
import com.belriro.shop.sasamalaysia.network.task.wallet.WalletResultListener;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AndroidDialogsKt;

import java.util.HashMap;

/**
 * Wallet history screen. The rows come from the shared WalletData list, and further pages are
 * fetched as the user scrolls to the end.
 */
public final class AccountWalletPageActivity extends AppCompatActivity implements View.OnClickListener, WalletResultListener {
   private HashMap _$_findViewCache;
   public ProgressDialog loader;

   /**
    * The last page requested, starting at 1. A pull-to-refresh resets it, and reaching the last
    * row advances it.
    */
   private int page = 1;

   /**
    * Static accessors so the adapter and the refresh listener can read and change page on a given
    * activity.
    */
   public static final int getPage(AccountWalletPageActivity $this) {
      return $this.page;
   }

   public static final void setPage(AccountWalletPageActivity $this, int var1) {
      $this.page = var1;
   }

   private final void setupToolbar() {
      ((ImageButton)this._$_findCachedViewById(R.id.toolbar_default_left_button)).setOnClickListener((View.OnClickListener)this);
      TextView var1 = (TextView)this._$_findCachedViewById(R.id.toolbar_default_right_button);
      Intrinsics.checkNotNullExpressionValue(var1, "toolbar_default_right_button");
      var1.setVisibility(8);
      var1 = (TextView)this._$_findCachedViewById(R.id.toolbar_default_right_button);
      Intrinsics.checkNotNullExpressionValue(var1, "toolbar_default_right_button");
      var1.setEnabled(false);
   }

   /**
    * Caches findViewById results by id. A null result is stored, but get then returns null, so
    * that id is looked up again next time.
    */
   public View _$_findCachedViewById(int var1) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View var2 = (View)this._$_findViewCache.get(var1);
      View var3 = var2;
      if (var2 == null) {
         var3 = this.findViewById(var1);
         this._$_findViewCache.put(var1, var3);
      }

      return var3;
   }

   /**
    * Only meaningful after onCreate has assigned loader.
    */
   public final ProgressDialog getLoader() {
      ProgressDialog var1 = this.loader;
      if (var1 == null) {
         Intrinsics.throwUninitializedPropertyAccessException("loader");
      }

      return var1;
   }

   public void onBackPressed() {
      super.onBackPressed();
      // Set after super so the slide-out plays when the screen closes.
      this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
   }

   /**
    * Only the left toolbar button is handled. A null view or any other id does nothing.
    */
   public void onClick(View var1) {
      Integer var2;
      if (var1 != null) {
         var2 = var1.getId();
      } else {
         var2 = null;
      }

      if (var2 != null) {
         if (var2 == R.id.toolbar_default_left_button) {
            this.onBackPressed();
         }
      }

   }

   protected void onCreate(Bundle var1) {
      super.onCreate(var1);
      this.setContentView(R.layout.activity_account_wallet_page);
      this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
      // The loader is made once and hidden at once. It is shown only while a further page loads
      // from the adapter.
      ProgressDialog var3 = AndroidDialogsKt.indeterminateProgressDialog(this, this.getResources().getString(R.string.loading_title), "", null);
      this.loader = var3;
      AppUtils var4 = AppUtils.instance;
      if (this.loader == null) {
         Intrinsics.throwUninitializedPropertyAccessException("loader");
      }

      var4.hideLoader(var3);
      TextView var5 = (TextView)this._$_findCachedViewById(R.id.toolbar_default_title);
      Intrinsics.checkNotNullExpressionValue(var5, "toolbar_default_title");
      var5.setText(this.getResources().getString(R.string.title_ewallet));
      RecyclerView var6 = (RecyclerView)this._$_findCachedViewById(R.id.WalletRecyclerView);
      Intrinsics.checkNotNullExpressionValue(var6, "WalletRecyclerView");
      // A vertical list whose adapter reads WalletData directly, so changes to that list need
      // notifyDataSetChanged to appear.
      var6.setLayoutManager((androidx.recyclerview.widget.LinearLayoutManager)(new LinearLayoutManager((Context)this)));
      var6 = (RecyclerView)this._$_findCachedViewById(R.id.WalletRecyclerView);
      Intrinsics.checkNotNullExpressionValue(var6, "WalletRecyclerView");
      var6.setAdapter((RecyclerView.Adapter)(new AccountWalletPageActivity.WalletAdapter(this)));
      this.setupToolbar();
      SwipeRefreshLayout var7 = (SwipeRefreshLayout)this._$_findCachedViewById(R.id.walletSwipeRefresh);
      var7.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener)(new SwipeRefreshLayout.OnRefreshListener() {
         public final void onRefresh() {
            // Restart paging from page 1 and empty the shared list first, so the refreshed data
            // starts from the top. The list is told, so it binds no row that is gone.
            AccountWalletPageActivity.this.page = 1;
            WalletData.INSTANCE.getWallet().clear();
            ((RecyclerView)AccountWalletPageActivity.this._$_findCachedViewById(R.id.WalletRecyclerView)).getAdapter().notifyDataSetChanged();
            RequestEncoder var1 = new RequestEncoder();
            String[] var2 = new String[]{"token=" + UserSession.INSTANCE.getToken(), "page=" + AccountWalletPageActivity.getPage(AccountWalletPageActivity.this)};
            String var3 = var1.encode(CollectionsKt.arrayListOf(var2));
            WalletRequestTask var4 = new WalletRequestTask(var3, (WalletResultListener)AccountWalletPageActivity.this, false);
            StringBuilder var5 = new StringBuilder();
            var5.append("https://app.retail.example/index.php?route=app/");
            var5.append((String)AppConfig.settings.getRoutes().get("wallet"));
            var4.execute(new String[]{var5.toString()});
         }
      }));
   }

   protected void onDestroy() {
      super.onDestroy();
      AppUtils var1 = AppUtils.instance;
      ProgressDialog var2 = this.loader;
      if (var2 == null) {
         Intrinsics.throwUninitializedPropertyAccessException("loader");
      }

      var1.hideLoader(var2);
   }

   /**
    * The balance and empty-list label are drawn from the cached WalletData first, before the
    * request for the current page answers.
    */
   protected void onResume() {
      super.onResume();
      AppUtils.instance.trackScreen(this, "AccountWalletPage");
      TextView var1 = (TextView)this._$_findCachedViewById(R.id.WalletTextView);
      Intrinsics.checkNotNullExpressionValue(var1, "WalletTextView");
      Object[] var2 = new Object[]{WalletData.INSTANCE.getBalance()};
      var1.setText((CharSequence)this.getString(R.string.wallet_balance_text, var2));
      // The empty label shows only when the list has no entries at all.
      if (WalletData.INSTANCE.getWallet().size() == 0) {
         TextView var3 = (TextView)this._$_findCachedViewById(R.id.EmptyWalletTextView);
         Intrinsics.checkNotNullExpressionValue(var3, "EmptyWalletTextView");
         var3.setVisibility(0);
      } else {
         TextView var4 = (TextView)this._$_findCachedViewById(R.id.EmptyWalletTextView);
         Intrinsics.checkNotNullExpressionValue(var4, "EmptyWalletTextView");
         var4.setVisibility(8);
      }

      // Every resume asks again for the page currently held in page, not always page 1.
      RequestEncoder var7 = new RequestEncoder();
      String[] var8 = new String[]{"token=" + UserSession.INSTANCE.getToken(), "page=" + this.page};
      String var9 = var7.encode(CollectionsKt.arrayListOf(var8));
      WalletRequestTask var10 = new WalletRequestTask(var9, (WalletResultListener)this, false);
      StringBuilder var5 = new StringBuilder();
      var5.append("https://app.retail.example/index.php?route=app/");
      var5.append((String)AppConfig.settings.getRoutes().get("wallet"));
      var10.execute(new String[]{var5.toString()});
   }

   public void onResponse(Object response, boolean success) {
      Intrinsics.checkNotNullParameter(response, "message");
      AppUtils var3 = AppUtils.instance;
      ProgressDialog var4 = this.loader;
      if (var4 == null) {
         Intrinsics.throwUninitializedPropertyAccessException("loader");
      }

      // The loader and the refresh spinner are stopped on every outcome, so neither stays on after
      // an error.
      var3.hideLoader(var4);
      SwipeRefreshLayout var5 = (SwipeRefreshLayout)this._$_findCachedViewById(R.id.walletSwipeRefresh);
      Intrinsics.checkNotNullExpressionValue(var5, "walletSwipeRefresh");
      var5.setRefreshing(false);
      if (success) {
         if (!Intrinsics.areEqual(response, "failed")) {
            // Views are redrawn only when a success carries an empty response. A success with
            // "failed" or any other text leaves them unchanged.
            if (Intrinsics.areEqual(response, "")) {
               TextView var9 = (TextView)this._$_findCachedViewById(R.id.WalletTextView);
               Intrinsics.checkNotNullExpressionValue(var9, "WalletTextView");
               Object[] var6 = new Object[]{WalletData.INSTANCE.getBalance()};
               var9.setText((CharSequence)this.getString(R.string.wallet_balance_text, var6));
               if (WalletData.INSTANCE.getWallet().size() == 0) {
                  TextView var7 = (TextView)this._$_findCachedViewById(R.id.EmptyWalletTextView);
                  Intrinsics.checkNotNullExpressionValue(var7, "EmptyWalletTextView");
                  var7.setVisibility(0);
               } else {
                  TextView var8 = (TextView)this._$_findCachedViewById(R.id.EmptyWalletTextView);
                  Intrinsics.checkNotNullExpressionValue(var8, "EmptyWalletTextView");
                  var8.setVisibility(8);
               }

               // The adapter may be null before onCreate sets it, hence the check.
               RecyclerView var10 = (RecyclerView)this._$_findCachedViewById(R.id.WalletRecyclerView);
               Intrinsics.checkNotNullExpressionValue(var10, "WalletRecyclerView");
               RecyclerView.Adapter var11 = var10.getAdapter();
               if (var11 != null) {
                  var11.notifyDataSetChanged();
               }
            }
         }
      } else {
         // On failure the response goes to showError, along with whether this screen is already
         // finishing.
         boolean var2 = this.isFinishing();
         var3.showError(response, this, (boolean)var2);
      }

   }

   /**
    * Adapter over WalletData.INSTANCE's wallet list. It holds no copy, so its count and rows
    * follow that list.
    */
   private final class WalletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
      private final Context context;

      public WalletAdapter(Context var2) {
         Intrinsics.checkNotNullParameter(var2, "context");
         this.context = var2;
      }

      public int getItemCount() {
         return WalletData.INSTANCE.getWallet().size();
      }

      /**
       * Fills one row. Binding the last row may also trigger the next page request.
       */
      public void onBindViewHolder(RecyclerView.ViewHolder var1, final int var2) {
         Intrinsics.checkNotNullParameter(var1, "holder");
         // Holders always come from onCreateViewHolder below, so the cast holds.
         var1 = (RecyclerView.ViewHolder)(AccountWalletPageActivity.WalletViewHolder)var1;
         WalletData.WalletEntry var3 = (WalletData.WalletEntry)WalletData.INSTANCE.getWallet().get(var2);
         ((AccountWalletPageActivity.WalletViewHolder)var1).bind(var3.getDateAdded(), var3.getAmount(), var3.getDescription());
         // Binding the last row loads the next page while more pages remain and none is loading
         // (its loader is up until the reply).
         if (var2 == WalletData.INSTANCE.getWallet().size() - 1 && AccountWalletPageActivity.getPage(AccountWalletPageActivity.this) < WalletData.INSTANCE.getPageCount() && !AccountWalletPageActivity.this.getLoader().isShowing()) {
            // Example: with pageCount 3 and page 1, binding the last row sets page to 2 and
            // requests it. Once page reaches 3, no further request is made.
            AccountWalletPageActivity var5 = AccountWalletPageActivity.this;
            AccountWalletPageActivity.setPage(var5, AccountWalletPageActivity.getPage(var5) + 1);
            AppUtils.instance.showLoader(AccountWalletPageActivity.this.getLoader());
            RequestEncoder var6 = new RequestEncoder();
            String[] var7 = new String[]{"token=" + UserSession.INSTANCE.getToken(), "page=" + AccountWalletPageActivity.getPage(AccountWalletPageActivity.this)};
            WalletRequestTask var4 = new WalletRequestTask(var6.encode(CollectionsKt.arrayListOf(var7)), (WalletResultListener)AccountWalletPageActivity.this, false);
            StringBuilder var8 = new StringBuilder();
            var8.append("https://app.retail.example/index.php?route=app/");
            var8.append((String)AppConfig.settings.getRoutes().get("wallet"));
            var4.execute(new String[]{var8.toString()});
         }

      }

      /**
       * Inflated without attaching. The RecyclerView adds the row itself.
       */
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup var1, int var2) {
         Intrinsics.checkNotNullParameter(var1, "parent");
         View var3 = LayoutInflater.from(this.context).inflate(R.layout.cell_wallet_layout, var1, false);
         Intrinsics.checkNotNullExpressionValue(var3, "LayoutInflater.from(cont\u2026et_layout, parent, false)");
         return (RecyclerView.ViewHolder)(AccountWalletPageActivity.this.new WalletViewHolder(var3));
      }
   }

   /**
    * Each text view is looked up once per row view and may be null if the layout lacks that id.
    */
   private final class WalletViewHolder extends RecyclerView.ViewHolder {
      private final TextView amountView;
      private final TextView dateAddedView;
      private final TextView descriptionView;

      public WalletViewHolder(View var2) {
         super(var2);
         Intrinsics.checkNotNullParameter(var2, "view");
         this.dateAddedView = (TextView)var2.findViewById(R.id.DateAddedTextView);
         this.amountView = (TextView)var2.findViewById(R.id.AmountTextView);
         this.descriptionView = (TextView)var2.findViewById(R.id.DescriptionTextView);
      }

      /**
       * Fields whose view is missing are skipped rather than failing.
       */
      public final void bind(String var1, String var2, String var3) {
         TextView var4 = this.dateAddedView;
         if (var4 != null) {
            var4.setText((CharSequence)var1);
         }

         var4 = this.amountView;
         if (var4 != null) {
            var4.setText((CharSequence)var2);
         }

         var4 = this.descriptionView;
         if (var4 != null) {
            var4.setText((CharSequence)var3);
         }

      }
   }
}
