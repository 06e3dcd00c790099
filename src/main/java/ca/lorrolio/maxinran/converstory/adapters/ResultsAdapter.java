package ca.lorrolio.maxinran.converstory.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.binding.AdBinding;
import ca.lorrolio.maxinran.converstory.fragments.SlideshowHost;
import ca.lorrolio.maxinran.converstory.model.SearchItem;
import ca.lorrolio.maxinran.converstory.service.TranslationService;
import ca.lorrolio.maxinran.converstory.util.AnimationHelper;
import ca.lorrolio.maxinran.converstory.util.Logger;
import ca.lorrolio.maxinran.converstory.util.PrefsHelper;
import ca.lorrolio.maxinran.converstory.viewmodel.MainViewModel;
import ca.lorrolio.maxinran.converstory.viewmodel.PurchaseViewModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.converstory.R;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Provides the adapter needed for the results list to process the results created/retreived from the search results
 */
public class ResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Shared with every ad row through data binding and obtained once, in the constructor.
     */
    PurchaseViewModel sharedModel;
    // Provides reference to the main ViewModel to get access to any data needed from the controls
    private final MainViewModel model;
    // Provides a reference back to the Fragment, used as the lifecycle owner and for its context
    private final SlideshowHost fragment;

    public ResultsAdapter(SlideshowHost fragment, MainViewModel model)
    {
        this.model = model;
        this.fragment = fragment;
        // A factory is needed because PurchaseViewModel takes the Application in its constructor.
        // The provider reuses an existing instance for the same owner, so the factory runs only
        // when none exists yet.
        ViewModelProvider.Factory viewModelFactory = new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                // Only PurchaseViewModel.class is ever requested here, which is what keeps this
                // unchecked cast valid.
                return (T) new PurchaseViewModel(fragment.requireActivity().getApplication());
            }
        };
        sharedModel = new ViewModelProvider(fragment.requireActivity(), viewModelFactory).get(PurchaseViewModel.class);
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so the list shows no rows until items are set.
        ArrayList<SearchItem> items = model.getItems().getValue();
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        ArrayList<SearchItem> items = model.getItems().getValue();
        // Items of type 3 become ad rows (view type 1). Everything else, including null entries,
        // uses the image row (view type 2).
        return (items != null && items.get(position) != null && items.get(position).getType() == 3) ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        ArrayList<SearchItem> items = model.getItems().getValue();
        // Ad rows and null entries are never bound here, because ad content is requested when the
        // holder is created.
        if(items != null && items.get(position) != null && getItemViewType(position) == 2)
        {
            ((ResultViewHolder) holder).bind(items.get(position));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        if(viewType == 1) {
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad, parent, false);
            AdBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_ad, parent, false);

            // The lifecycle owner lets LiveData from sharedModel update the ad layout while the
            // fragment is active.
            binding.setLifecycleOwner(fragment);
            binding.setViewModel(sharedModel);


            View view = binding.getRoot();

            return new AdViewHolder(view);
        }else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image, parent, false);
            return new ResultViewHolder(itemView);
        }

    }

    /**
     * Each new ad holder makes exactly one ad request. A recycled holder keeps the ad it already
     * loaded.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {
        private final AdView adView;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);

            adView = itemView.findViewById(R.id.ad);
            loadAd();
        }

        void loadAd() {
            Logger.logVerbose("Ads", "Loading Ads");
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Holds the references to the different views, and creates the listeners which are used to show the controls
     */
    class ResultViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView titleView;
        private final ImageView imageView;
        private final ConstraintLayout resultView;
        private final TextClock slideshowClock;

        /**
         * Set by bind. Until then shouldShowClock returns false.
         */
        private SearchItem item;

        ResultViewHolder(@NonNull View itemView)
        {
            super(itemView);

            // Sets the references to the views on creation of the view
            titleView = itemView.findViewById(R.id.result_title);
            imageView = itemView.findViewById(R.id.result_image);
            slideshowClock = itemView.findViewById(R.id.slideshow_clock);
            resultView = itemView.findViewById(R.id.result_view);

            // context of the hosting fragment
            final Context context = fragment.getContext();

            // creates the listeners to the LiveData within the controls, which are used to change/update the text/visibility of the controls
            model.getImmersive().observe(fragment, (visible) -> animateTitle(context, visible));
            model.getOrientation().observe(fragment, (orientation) -> updateTitleLayout(context, orientation));
            model.getStatusText().observe(fragment, this::onCaptionChanged);
        }

        private boolean isSlideshowClockEnabled()
        {
            // Defaults to true when the preference was never stored.
            return (Boolean)PrefsHelper.getPref(MyApplication.getContext(), "enableSlideshowClock", true);
        }

        /**
         * Slides the title in or out with a subtle animation when immersive mode changes
         */
        private void animateTitle(Context context, Boolean visible)
        {
            // Showing returns the title to its resting position at once. Hiding waits 200 ms, then
            // decelerates it 60 dp down over 100 ms.
            ObjectAnimator anim;

            if(visible) {
                // move title to be visible
                anim = ObjectAnimator.ofFloat(titleView, "translationY", AnimationHelper.dpToPx(context, 0));
            } else {
                // move title out of view
                anim = ObjectAnimator.ofFloat(titleView, "translationY", AnimationHelper.dpToPx(context, 60));
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setStartDelay(200);
            }

            anim.setDuration(100);
            anim.start();

            // Clock visibility depends on immersive mode, so it is refreshed on every change.
            updateClockVisibility();
        }

        /**
         * Moves the title to one side of the result view depending on the orientation
         */
        private void updateTitleLayout(Context context, Integer orientation)
        {
            ConstraintSet constraintSet;
            // Landscape pins the title 10 dp from the right edge. Every other orientation pins it 10 dp
            // from the left edge.
            if(orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                constraintSet = new ConstraintSet();
                constraintSet.clone(resultView);
                constraintSet.connect(R.id.result_title, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, AnimationHelper.dpToPx(context, 10));
                constraintSet.clear(R.id.result_title, ConstraintSet.LEFT);
            }else{
                constraintSet = new ConstraintSet();
                constraintSet.clone(resultView);
                constraintSet.connect(R.id.result_title, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, AnimationHelper.dpToPx(context, 10));
                constraintSet.clear(R.id.result_title, ConstraintSet.RIGHT);
            }
            constraintSet.applyTo(resultView);
        }

        /**
         * The caption value is unused. Any change re-evaluates the clock, whose condition reads
         * the status text.
         */
        private void onCaptionChanged(String caption)
        {
            updateClockVisibility();
        }

        /**
         * The clock needs a bound type-2 item, the preference enabled, the status-text check and
         * immersive mode. Otherwise it becomes INVISIBLE and keeps its layout space.
         */
        private boolean shouldShowClock()
        {
            return item != null &&
                    item.getType() == 2 &&
                    isSlideshowClockEnabled() &&
                    "".equals(model.getStatusText().getValue()) &&
                    model.getImmersive().getValue();
        }

        private void updateClockVisibility()
        {
            this.slideshowClock.setVisibility(shouldShowClock() ? View.VISIBLE : View.INVISIBLE);
        }

        void bind(final SearchItem item)
        {
            // Stored before updateClockVisibility runs, so the clock check sees the item being
            // bound.
            this.item = item;

            final TranslationService service = TranslationService.instance;

            String keyword = item.getKeyword();

            // shows and translates the keyword when there is one
            if(keyword != null && !keyword.isEmpty()) {
                titleView.setText(item.getKeyword());
                service.translate(keyword, new TranslationService.TranslationCallback()
                {
                    @Override
                    public void onResult(TranslationService.Translation result)
                    {
                        // The translated text replaces the title only when the result matches the
                        // keyword of the item bound now, which a recycled holder may have changed.
                        if (result.matches(ResultViewHolder.this.item.getKeyword()))
                            titleView.setText(result.getDisplayText());
                    }
                });
                // Fades the title in from transparent over 400 ms. Clearing the listener drops any
                // listener left on this view's animator by an earlier animation.
                titleView.setAlpha(0);
                titleView.setVisibility(View.VISIBLE);
                titleView.animate().alpha(1).setDuration(400).setListener(null);
            } else {
                // GONE removes the title from the layout for items without a keyword.
                titleView.setVisibility(View.GONE);
            }

            updateClockVisibility();

            // Glide request for the provided Url picked
            final RequestOptions requestOptions = new RequestOptions()
                    .centerInside()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            // Type 0 items carry a drawable resource id in their index instead of a URL.
            if (item.getType() == 0)
                imageView.setImageResource(item.getIndex());
            else
            {
                // SVG URLs go through a separate loader and all others go through Glide. Both use
                // a cross-fade and the same request options.
                if (!item.getExtension().equals("svg"))
                    Glide.with(fragment.getContext()).load(item.getUrl())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(requestOptions)
                            .into(imageView);
                else
                    GlideToVectorYou.init().with(fragment.getContext()).getRequestBuilder().load(item.getUrl())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(requestOptions)
                            .into(imageView);
            }
        }
    }
}
