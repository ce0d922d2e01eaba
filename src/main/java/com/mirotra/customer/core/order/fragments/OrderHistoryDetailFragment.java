/*
 * Shows the detail of one past order as a Compose screen inside a fragment, backed by a
 * HistoryViewModel that is scoped to this fragment and built by OrderHistoryViewModelFactory from
 * the context and the activity. Callers create the fragment through FACTORY.newInstance, which
 * puts the order id into the arguments. Each time the content composes, it reads that id, asks the
 * view model to load the order, and renders the screen. MapKit is initialized in onCreate and then
 * started and stopped with the fragment's onStart and onStop. A system back press finishes the
 * hosting activity, and the screen's own back action is sent through the same back dispatcher.
 */
package com.mirotra.customer.core.order.fragments;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import androidx.lifecycle.viewmodel.CreationExtras;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.compose.ui.platform.AbstractComposeView;
import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.yandex.mapkit.MapKitFactory;
import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.MapKitInitializer;
import com.mirotra.customer.core.history.ViewModel.HistoryViewModel;
import com.mirotra.customer.core.history.ViewModel.OrderHistoryViewModelFactory;
import com.mirotra.customer.core.order.compose.OrderHistoryScreenKt;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class OrderHistoryDetailFragment extends BaseFragment {
   /**
    * Resolved on the first getViewModel call. Creating the view model calls requireContext and
    * requireActivity, so it must first happen while the fragment is attached, or it throws
    * IllegalStateException.
    */
   private final Lazy viewModelLazy;

   public static final int BIT_FLAG = 8;
   /**
    * The way to build instances with the order id already stored in the arguments.
    */
   public static final Factory FACTORY = new Factory(null);
   public static final String TAG = "OrderHistoryDetailFragment";

   public OrderHistoryDetailFragment() {
      // Runs only if no HistoryViewModel exists yet in this fragment's store, so later lookups
      // reuse the instance created the first time.
      Function0<ViewModelProvider.Factory> factoryProducer = new Function0<ViewModelProvider.Factory>() {
         @Override
         public ViewModelProvider.Factory invoke() {
            Context context = OrderHistoryDetailFragment.this.requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
            FragmentActivity activity = OrderHistoryDetailFragment.this.requireActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity(...)");
            return new OrderHistoryViewModelFactory(context, activity);
         }
      };
      // The owner is the fragment itself, so the view model lives in the fragment's own store, not
      // the activity's, and is cleared together with the fragment.
      final Function0<Fragment> ownerProducer = new Function0<Fragment>() {
         @Override
         public Fragment invoke() {
            return OrderHistoryDetailFragment.this;
         }
      };
      // The view model store owner is only resolved on first access
      final Lazy owner = LazyKt.lazy(LazyThreadSafetyMode.NONE, new Function0<ViewModelStoreOwner>() {
         @Override
         public ViewModelStoreOwner invoke() {
            return ownerProducer.invoke();
         }
      });
      // No custom extras are supplied, so the extras always come from the owner's defaults below.
      final Function0<CreationExtras> extrasProducer = null;
      // Ties the store producer, the extras producer and the factory producer together, so the
      // view model is fetched or created on demand in the owner's ViewModelStore.
      this.viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(HistoryViewModel.class), new Function0<ViewModelStore>() {
         @Override
         public ViewModelStore invoke() {
            return ((ViewModelStoreOwner) owner.getValue()).getViewModelStore();
         }
      }, new Function0<CreationExtras>() {
         @Override
         public CreationExtras invoke() {
            Function0<CreationExtras> producer = extrasProducer;
            CreationExtras extras;
            if (producer != null) {
               extras = producer.invoke();
               if (extras != null) {
                  return extras;
               }
            }

            ViewModelStoreOwner storeOwner = ((ViewModelStoreOwner) owner.getValue());
            HasDefaultViewModelProviderFactory factoryOwner;
            // Fragment implements HasDefaultViewModelProviderFactory, so the fragment's default
            // extras are used here; the Empty extras are only a fallback for owners without a
            // default factory.
            if (storeOwner instanceof HasDefaultViewModelProviderFactory) {
               factoryOwner = (HasDefaultViewModelProviderFactory)storeOwner;
            } else {
               factoryOwner = null;
            }

            if (factoryOwner != null) {
               extras = factoryOwner.getDefaultViewModelCreationExtras();
            } else {
               extras = CreationExtras.Empty.INSTANCE;
            }

            return extras;
         }
      }, factoryProducer);
   }

   private final HistoryViewModel getViewModel() {
      return (HistoryViewModel)this.viewModelLazy.getValue();
   }

   @Override
   protected String getScreenName() {
      return "OrderHistoryDetailFragment";
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Context context = this.requireContext();
      Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
      // MapKit has to be set up before onStart calls MapKitFactory.getInstance().
      MapKitInitializer.initialize(context);
      // Back closes the whole hosting activity
      final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
         @Override
         public void handleOnBackPressed() {
            OrderHistoryDetailFragment.this.requireActivity().finish();
         }
      };
      // Passing this fragment as the lifecycle owner keeps the callback active only while the
      // fragment is at least started, and removes it when the fragment is destroyed.
      this.requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      Context context = this.requireContext();
      Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
      // The ComposeView is returned as the fragment's root view, which lets onDestroyView find it
      // again through getView.
      final ComposeView composeView = new ComposeView(context, null, 0);
      composeView.setContent((Function2) ComposableLambdaKt.composableLambdaInstance(-1430789865, true, (Function2<? super Composer, ? super Integer, Unit>)(new Function2<Composer, Integer, Unit>() {
         @Override
         public Unit invoke(Composer composer, Integer changedValue) {
            int changed = changedValue.intValue();
            // The body is skipped only when the changed bits report no parameter change and the
            // composer allows skipping. For example, changed = 2 gives 2 & 11 = 2, so the body is
            // skipped if getSkipping is true.
            if ((changed & 11) != 2 || !composer.getSkipping()) {
               if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventStart(-1430789865, changed, -1, "com.mirotra.customer.core.order.fragments.OrderHistoryDetailYandexFragment.onCreateView.<anonymous>.<anonymous> (OrderHistoryDetailYandexFragment.kt:55)");
               }

               // Missing arguments, or a missing "orderId" key, fall back to an empty string, so
               // the screen always receives a non-null id.
               Bundle arguments = OrderHistoryDetailFragment.this.getArguments();
               String argumentOrderId;
               if (arguments != null) {
                  argumentOrderId = arguments.getString("orderId");
               } else {
                  argumentOrderId = null;
               }

               String orderId = argumentOrderId;
               if (argumentOrderId == null) {
                  orderId = "";
               }

               // This runs on every execution of this composable body, not once per fragment, so
               // the same id can be passed to loadOrder more than once.
               OrderHistoryDetailFragment.this.getViewModel().loadOrder(orderId);
               OrderHistoryScreenKt.orderHistoryScreenContent(composeView.getContext(), orderId, OrderHistoryDetailFragment.this.getViewModel(), new Function0<Unit>() {
                  @Override
                  public Unit invoke() {
                     // The back press goes through the dispatcher rather than calling finish
                     // directly, so the callback registered in onCreate decides what happens.
                     OrderHistoryDetailFragment.this.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                     return Unit.INSTANCE;
                  }
               }, composer, 520);
               if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventEnd();
               }
            } else {
               composer.skipToGroupEnd();
            }

            return Unit.INSTANCE;
         }
      })));
      return composeView;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      View view = this.getView();
      AbstractComposeView composeView;
      // The instanceof check also covers a null view, in which case nothing is disposed.
      if (view instanceof ComposeView) {
         composeView = (AbstractComposeView)view;
      } else {
         composeView = null;
      }

      if (composeView != null) {
         // Releases the composition together with the view, so it does not outlive the view
         // hierarchy it drew into.
         composeView.disposeComposition();
      }

   }

   @Override
   public void onStart() {
      super.onStart();
      // Starts MapKit whenever the fragment becomes visible, paired with the stop call in onStop.
      MapKitFactory.getInstance().onStart();
   }

   @Override
   public void onStop() {
      super.onStop();
      MapKitFactory.getInstance().onStop();
   }

   public static final class Factory {
      private Factory() {
      }

      /**
       * FACTORY is created through this constructor, so it stays the single shared Factory
       * instance.
       */
      public Factory(DefaultConstructorMarker constructorMarker) {
         this();
      }

      public final OrderHistoryDetailFragment newInstance(String orderId) {
         // A null id is rejected with an exception before any fragment is created.
         Intrinsics.checkNotNullParameter(orderId, "orderId");
         OrderHistoryDetailFragment fragment = new OrderHistoryDetailFragment();
         Bundle bundle = new Bundle();
         // Stored under the same "orderId" key that onCreateView reads back.
         bundle.putString("orderId", orderId);
         fragment.setArguments(bundle);
         return fragment;
      }
   }
}
