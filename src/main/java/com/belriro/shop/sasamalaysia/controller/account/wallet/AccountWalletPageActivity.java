/*
 * Shows a balance line and a paged list of entries, both read from the shared WalletData, and
 * fetches pages with WalletRequestTask from the configured wallet route. Every request sends the
 * session token and a page number, and every reply comes back to onResponse. onResponse hides the
 * loader and stops the pull-to-refresh spinner; on a successful empty reply it also redraws the
 * balance, the empty label and the list. onResume asks for the current page, a pull to refresh
 * starts again from page 1 after clearing the list, and binding the last row asks for the next
 * page. The adapter keeps no copy of the rows and reads WalletData on each call, so it must be
 * notified whenever that list changes.
 */
package com.belriro.shop.sasamalaysia.controller.account.wallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class AccountWalletPageActivity extends AppCompatActivity implements View.OnClickListener, WalletResultListener {
   /**
    * Views looked up by id, keyed by the boxed id; filled lazily by findCachedView and never
    * cleared.
    */
   private HashMap viewCache;
   /**
    * Set in onCreate. getLoader and the other readers throw if they run before that. Its isShowing
    * state is what stops a second page load while one is running.
    */
   public ProgressDialog loader;

   /**
    * One-based number of the last page asked for. The refresh listener resets it to 1 and the
    * adapter raises it by one per extra page. It is compared with WalletData's page count to
    * decide whether more pages remain.
    */
   private int page = 1;

   /**
    * Static accessors so the anonymous refresh listener and the inner adapter can read and write
    * page.
    */
   public static final int getPage(AccountWalletPageActivity activity) {
      return activity.page;
   }

   public static final void setPage(AccountWalletPageActivity activity, int page) {
      activity.page = page;
   }

   /**
    * The left toolbar button routes to onClick (back). The right button is hidden and disabled
    * because this screen has no use for it.
    */
   private final void setupToolbar() {
      this.findCachedView(R.id.toolbar_default_left_button).setOnClickListener(this);
      TextView rightButton = (TextView)this.findCachedView(R.id.toolbar_default_right_button);
      Intrinsics.checkNotNullExpressionValue(rightButton, "toolbar_default_right_button");
      rightButton.setVisibility(View.GONE);
      rightButton.setEnabled(false);
   }

   /**
    * Looks in the cache first and calls findViewById only on a miss. A lookup that returns null is
    * stored too, but the next call treats the null as a miss and searches again.
    */
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(id);
      View view = cached;
      if (cached == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   /**
    * Throws an uninitialized-property error instead of returning null, so a call before onCreate
    * fails at once.
    */
   public final ProgressDialog getLoader() {
      ProgressDialog dialog = this.loader;
      if (dialog == null) {
         Intrinsics.throwUninitializedPropertyAccessException("loader");
      }

      return dialog;
   }

   public void onBackPressed() {
      super.onBackPressed();
      // Plays the reverse of the slide used in onCreate, so the screen leaves to the right.
      this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
   }

   /**
    * Only the left toolbar button is handled. A null view or any other id does nothing.
    */
   public void onClick(View view) {
      Integer viewId;
      if (view != null) {
         viewId = view.getId();
      } else {
         viewId = null;
      }

      if (viewId != null) {
         if (viewId == R.id.toolbar_default_left_button) {
            this.onBackPressed();
         }
      }

   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_account_wallet_page);
      this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
      // The dialog is created once and passed to hideLoader right away. From then on it is shown
      // only by the adapter while a next page loads, and hidden in onResponse.
      ProgressDialog dialog = AndroidDialogsKt.indeterminateProgressDialog(this, this.getResources().getString(R.string.loading_title), "", null);
      this.loader = dialog;
      AppUtils utils = AppUtils.instance;
      if (this.loader == null) {
         Intrinsics.throwUninitializedPropertyAccessException("loader");
      }

      utils.hideLoader(dialog);
      TextView title = (TextView)this.findCachedView(R.id.toolbar_default_title);
      Intrinsics.checkNotNullExpressionValue(title, "toolbar_default_title");
      title.setText(this.getResources().getString(R.string.title_ewallet));
      // The adapter reads WalletData directly, so the list is empty until that data is filled;
      // onResponse calls notifyDataSetChanged to redraw it.
      RecyclerView recyclerView = (RecyclerView)this.findCachedView(R.id.WalletRecyclerView);
      Intrinsics.checkNotNullExpressionValue(recyclerView, "WalletRecyclerView");
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      recyclerView.setAdapter(new WalletAdapter(this));
      this.setupToolbar();
      // Pulling down calls the listener below. onResponse turns the spinner off for every reply,
      // success or not.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout)this.findCachedView(R.id.walletSwipeRefresh);
      swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         public final void onRefresh() {
            // Restart paging from page 1 and empty the shared list first, so the refreshed data
            // starts from the top. The list is told, so it binds no row that is gone.
            AccountWalletPageActivity.this.page = 1;
            // Without the clear, page 1 would be read again while the earlier pages' rows were
            // still in the list.
            WalletData.INSTANCE.getWallet().clear();
            ((RecyclerView)AccountWalletPageActivity.this.findCachedView(R.id.WalletRecyclerView)).getAdapter().notifyDataSetChanged();
            RequestEncoder encoder = new RequestEncoder();
            // The body carries two fields, the session token and page, which is now 1.
            String[] params = new String[]{"token=" + UserSession.INSTANCE.getToken(), "page=" + AccountWalletPageActivity.getPage(AccountWalletPageActivity.this)};
            String body = encoder.encode(CollectionsKt.arrayListOf(params));
            // Passing this activity as the listener sends the reply to onResponse.
            WalletRequestTask task = new WalletRequestTask(body, AccountWalletPageActivity.this, false);
            StringBuilder url = new StringBuilder();
            url.append("https://app.retail.example/index.php?route=app/");
            // The route segment is looked up by the key "wallet" in the configured routes and
            // appended after the fixed base.
            url.append(AppConfig.settings.getRoutes().get("wallet"));
            task.execute(new String[]{url.toString()});
         }
      });
   }

   /**
    * Hides the loader if it is still up. Throws if onCreate never set it.
    */
   protected void onDestroy() {
      super.onDestroy();
      AppUtils utils = AppUtils.instance;
      ProgressDialog dialog = this.loader;
      if (dialog == null) {
         Intrinsics.throwUninitializedPropertyAccessException("loader");
      }

      utils.hideLoader(dialog);
   }

   /**
    * Draws the balance and the empty label from whatever WalletData holds now, before any reply.
    * It then requests the page stored in page, which is not reset here, so every return to the
    * screen sends a request.
    */
   protected void onResume() {
      super.onResume();
      AppUtils.instance.trackScreen(this, "AccountWalletPage");
      TextView balanceView = (TextView)this.findCachedView(R.id.WalletTextView);
      Intrinsics.checkNotNullExpressionValue(balanceView, "WalletTextView");
      Object[] balanceArgs = new Object[]{WalletData.INSTANCE.getBalance()};
      balanceView.setText(this.getString(R.string.wallet_balance_text, balanceArgs));
      // The empty label shows only when the list has no rows; with one row or more it is removed
      // from the layout.
      if (WalletData.INSTANCE.getWallet().size() == 0) {
         TextView emptyLabel = (TextView)this.findCachedView(R.id.EmptyWalletTextView);
         Intrinsics.checkNotNullExpressionValue(emptyLabel, "EmptyWalletTextView");
         emptyLabel.setVisibility(View.VISIBLE);
      } else {
         TextView emptyLabel = (TextView)this.findCachedView(R.id.EmptyWalletTextView);
         Intrinsics.checkNotNullExpressionValue(emptyLabel, "EmptyWalletTextView");
         emptyLabel.setVisibility(View.GONE);
      }

      RequestEncoder encoder = new RequestEncoder();
      String[] params = new String[]{"token=" + UserSession.INSTANCE.getToken(), "page=" + this.page};
      String body = encoder.encode(CollectionsKt.arrayListOf(params));
      WalletRequestTask task = new WalletRequestTask(body, this, false);
      StringBuilder url = new StringBuilder();
      url.append("https://app.retail.example/index.php?route=app/");
      url.append(AppConfig.settings.getRoutes().get("wallet"));
      task.execute(new String[]{url.toString()});
   }

   /**
    * Called for every wallet request, whether it came from resume, refresh or paging.
    */
   public void onResponse(Object response, boolean success) {
      Intrinsics.checkNotNullParameter(response, "message");
      AppUtils utils = AppUtils.instance;
      ProgressDialog dialog = this.loader;
      if (dialog == null) {
         Intrinsics.throwUninitializedPropertyAccessException("loader");
      }

      // The loader and the spinner are cleared first, for success and failure alike. Without this,
      // a failed page load would leave the loader up, and no later page could start.
      utils.hideLoader(dialog);
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout)this.findCachedView(R.id.walletSwipeRefresh);
      Intrinsics.checkNotNullExpressionValue(swipeRefresh, "walletSwipeRefresh");
      swipeRefresh.setRefreshing(false);
      // A successful reply equal to "failed" changes nothing more on screen. A successful reply
      // equal to "" redraws the balance, the empty label and the rows. Any other successful value
      // also leaves the screen as it is.
      if (success) {
         if (!Intrinsics.areEqual(response, "failed")) {
            if (Intrinsics.areEqual(response, "")) {
               TextView balanceView = (TextView)this.findCachedView(R.id.WalletTextView);
               Intrinsics.checkNotNullExpressionValue(balanceView, "WalletTextView");
               Object[] balanceArgs = new Object[]{WalletData.INSTANCE.getBalance()};
               balanceView.setText(this.getString(R.string.wallet_balance_text, balanceArgs));
               if (WalletData.INSTANCE.getWallet().size() == 0) {
                  TextView emptyLabel = (TextView)this.findCachedView(R.id.EmptyWalletTextView);
                  Intrinsics.checkNotNullExpressionValue(emptyLabel, "EmptyWalletTextView");
                  emptyLabel.setVisibility(View.VISIBLE);
               } else {
                  TextView emptyLabel = (TextView)this.findCachedView(R.id.EmptyWalletTextView);
                  Intrinsics.checkNotNullExpressionValue(emptyLabel, "EmptyWalletTextView");
                  emptyLabel.setVisibility(View.GONE);
               }

               RecyclerView recyclerView = (RecyclerView)this.findCachedView(R.id.WalletRecyclerView);
               Intrinsics.checkNotNullExpressionValue(recyclerView, "WalletRecyclerView");
               RecyclerView.Adapter adapter = recyclerView.getAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
         }
      } else {
         // On failure, the reply itself is passed to showError along with whether the activity is
         // finishing.
         boolean finishing = this.isFinishing();
         utils.showError(response, this, finishing);
      }

   }

   /**
    * Row count and row data come straight from WalletData on every call, so this adapter must be
    * notified after that list is cleared or filled.
    */
   private final class WalletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
      private final Context context;

      public WalletAdapter(Context context) {
         Intrinsics.checkNotNullParameter(context, "context");
         this.context = context;
      }

      public int getItemCount() {
         return WalletData.INSTANCE.getWallet().size();
      }

      public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
         Intrinsics.checkNotNullParameter(holder, "holder");
         WalletData.WalletEntry entry = WalletData.INSTANCE.getWallet().get(position);
         ((WalletViewHolder)holder).bind(entry.getDateAdded(), entry.getAmount(), entry.getDescription());
         // Binding the last row loads the next page while more pages remain and none is loading
         // (its loader is up until the reply).
         if (position == WalletData.INSTANCE.getWallet().size() - 1 && AccountWalletPageActivity.getPage(AccountWalletPageActivity.this) < WalletData.INSTANCE.getPageCount() && !AccountWalletPageActivity.this.getLoader().isShowing()) {
            // Example: page 1, three pages in all, 10 rows loaded. Binding row 9 with the loader
            // hidden sets page to 2 and fetches it. Once the reply hides the loader, binding the
            // new last row fetches page 3. After that 3 < 3 is false and no more pages are
            // requested.
            AccountWalletPageActivity activity = AccountWalletPageActivity.this;
            AccountWalletPageActivity.setPage(activity, AccountWalletPageActivity.getPage(activity) + 1);
            // The loader goes up before the request. This makes the isShowing test fail for any
            // later bind of the last row until onResponse hides it, so only one page load runs at
            // a time.
            AppUtils.instance.showLoader(AccountWalletPageActivity.this.getLoader());
            RequestEncoder encoder = new RequestEncoder();
            String[] params = new String[]{"token=" + UserSession.INSTANCE.getToken(), "page=" + AccountWalletPageActivity.getPage(AccountWalletPageActivity.this)};
            WalletRequestTask task = new WalletRequestTask(encoder.encode(CollectionsKt.arrayListOf(params)), AccountWalletPageActivity.this, false);
            StringBuilder url = new StringBuilder();
            url.append("https://app.retail.example/index.php?route=app/");
            url.append(AppConfig.settings.getRoutes().get("wallet"));
            task.execute(new String[]{url.toString()});
         }

      }

      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         Intrinsics.checkNotNullParameter(parent, "parent");
         View view = LayoutInflater.from(this.context).inflate(R.layout.cell_wallet_layout, parent, false);
         Intrinsics.checkNotNullExpressionValue(view, "LayoutInflater.from(cont\u2026et_layout, parent, false)");
         return new WalletViewHolder(view);
      }
   }

   /**
    * The three text views are looked up once per inflated row and reused whenever the row is bound
    * again.
    */
   private final class WalletViewHolder extends RecyclerView.ViewHolder {
      private final TextView amountView;
      private final TextView dateAddedView;
      private final TextView descriptionView;

      public WalletViewHolder(View view) {
         super(view);
         Intrinsics.checkNotNullParameter(view, "view");
         this.dateAddedView = (TextView)view.findViewById(R.id.DateAddedTextView);
         this.amountView = (TextView)view.findViewById(R.id.AmountTextView);
         this.descriptionView = (TextView)view.findViewById(R.id.DescriptionTextView);
      }

      /**
       * Each view is null-checked, so a row layout without one of these ids still shows the
       * others.
       */
      public final void bind(String dateAdded, String amount, String description) {
         TextView textView = this.dateAddedView;
         if (textView != null) {
            textView.setText(dateAdded);
         }

         textView = this.amountView;
         if (textView != null) {
            textView.setText(amount);
         }

         textView = this.descriptionView;
         if (textView != null) {
            textView.setText(description);
         }

      }
   }
}
