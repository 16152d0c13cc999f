/*
 * Builds a FrameLayout ad from a Layout: each item's content becomes a child view, scaled from the
 * layout's coordinate space to the measured size, and the layout decides which taps it consumes.
 * onMeasure calls layoutItems only when the measure spec changes, passing the movie's current
 * position. layoutItems detaches every cached view, sorts items by zOrder, skips items whose
 * display conditions fail, then creates or reuses a view per item and adds it with scaled margins.
 * onInterceptTouchEvent runs the same condition checks through findTappedItem over the tap areas.
 * The package-visible fields layout, movieView, htmlClickCallback and adContent are read during
 * measuring, so they must be set first.
 */
package com.elvovia.adview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvovia.adview.model.AdContent;
import com.elvovia.adview.model.cache.HtmlTemplate;
import com.elvovia.adview.core.loader.ImageLoader;
import com.elvovia.adview.core.model.layout.ViewSize;
import com.elvovia.adview.model.resource.ImageData;
import com.elvovia.adview.model.resource.html.HtmlContent;
import com.elvovia.adview.model.resource.layout.AnimatedImage;
import com.elvovia.adview.model.resource.layout.ContentKind;
import com.elvovia.adview.model.resource.layout.DisplayCondition;
import com.elvovia.adview.model.resource.layout.Layout;
import com.elvovia.adview.model.resource.layout.LayoutItem;
import com.elvovia.adview.model.resource.layout.TapArea;
import com.elvovia.adview.model.resource.layout.TextItem;
import com.elvovia.adview.model.resource.layout.TimeRange;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

class AdLayout extends FrameLayout {
    private static final String logTag = "com.elvovia.a.x";


    /**
     * Used to create every child view this layout builds.
     */
    private final Context context;


    private final HtmlTemplate htmlTemplate;
    /**
     * Creates the ImageViews for image items, slideshow frames and progress bars.
     */
    private final ImageLoader imageLoader;


    /**
     * Last measure specs seen. Both start at 0, so the first measure with a non-zero spec triggers
     * a layout pass, and an unchanged spec skips it.
     */
    private int lastWidthSpec;
    private int lastHeightSpec;

    // アイテムごとに作成済みのView
    private final HashMap<LayoutItem, View> viewByItem = new HashMap<LayoutItem, View>();


    // レイアウト
    Layout layout;

    /**
     * When null, meetsConditions is false, so every item with a condition is hidden, and taps are
     * never intercepted.
     */
    OverlayView movieView; // MovieItem用のView。

    // Webビュー用コールバック
    HtmlViewHelper.ClickCallback htmlClickCallback;

    // スワイプ制御用
    private SwipeDetector.Callback touchHandler;

    /**
     * Read only when building COUNT_CIRCLE items, for the movie duration.
     */
    AdContent adContent;

    ViewSize size;

    /**
     * Only the template and loader come from dependencies; the other fields are assigned
     * afterwards by package code.
     */
    AdLayout(Context context, AdDependencies dependencies){
        super(context);

        this.context = context;

        htmlTemplate = dependencies.htmlTemplate;

        imageLoader = dependencies.imageLoader;
    }

    // Webビューを作成する。
    private WebView createHtmlView(HtmlContent htmlContent) {
        // An HTML item without a callback throws here; inside onMeasure the error is reported and
        // that layout pass stops.
        if (htmlClickCallback == null){
            throw new RuntimeException("mHtmlClickCallback must not be null");
        }
        WebView view = new WebView(context);

        HtmlViewHelper.setup(view, htmlTemplate, htmlContent, null, htmlClickCallback);

        // 表示する
        view.setVisibility(View.VISIBLE);

        return view;
    }

    // ANIMATED_IMAGE用のView
    private FrameLayout createImageSlideshow(final AnimatedImage item){
        // No frames gives null, so layoutItems adds and caches nothing for the item and tries
        // again on the next pass.
        if (0 == item.frames.size()){
            return null;
        }
        final FrameLayout slideshowLayout = new FrameLayout(context);

        // Shows one frame per call and reposts itself on the slideshow every intervalMs, so it
        // pauses while the slideshow is off the window and goes on when it is attached again.
        // Frames load lazily on first display and are cached in slides.
        new SafeRunnable() {
            // One slot per frame, filled the first time that frame is shown and reused on later
            // loops.
            private final ImageView[] slides = new ImageView[item.frames.size()];
            private int index = 0;
            @Override
            final void doWork() {
                ImageView imageView = slides[index];
                if ((imageView == null) && (index < item.frames.size())) {
                    ImageData imageData = item.frames.get(index);
                    slides[index] = imageLoader.load(context, imageData);
                    imageView = slides[index];
                }

                // 表示中のViewをどけていく。
                for (int i = 0; i < slideshowLayout.getChildCount(); i++) {
                    ViewUtils.removeFromParent(slideshowLayout.getChildAt(i));
                }
                slideshowLayout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                // Example with 3 frames and loop false: frames 0, 1 and 2 show, index reaches 3
                // and posting stops, leaving frame 2 on screen. With loop true the index wraps to
                // 0 and it keeps going.
                index++;

                if (index >= item.frames.size()) {
                    if (item.loop) {
                        index = 0;
                    }
                }
                if (index < item.frames.size()) {
                    // スライドショーのViewにpostする
                    slideshowLayout.postDelayed(this, item.intervalMs);
                }
            }
        }.run();

        return slideshowLayout;
    }

    // TextItem用のView
    private TextView createTextView(TextItem textItem){
        // Treats both "<br>" and a real newline as a line break.
        String text = textItem.text.replace("<br>", "\n"); // htmlから来ても、改行code、<br>、どっちも通用すします。
        int gravity;
        switch (textItem.gravity) {
            case CENTER:
                gravity = Gravity.CENTER;
                break;
            case START:
                gravity = Gravity.START;
                break;
            case END:
                gravity = Gravity.END;
                break;
            // Unlike the gravity switch in layoutItems, which falls back to CENTER, an unknown
            // value here throws.
            default:
                throw new RuntimeException("Unsupported gravity " + textItem.gravity);
        }

        // The last argument is true only when the item has no horizontal padding.
        return ViewUtils.createTextView(
                context,
                text,
                textItem.textColor,
                textItem.backgroundColor,
                gravity,
                textItem.textStyle,
                textItem.maxLines,
                (textItem.paddingHorizontal == null)
        );
    }

    /**
     * True only when every check passes: the time range (if any), the movie's enabled state and
     * its play state. Any unlisted enum value fails. Example, START_END with startMs 1000 and
     * endMs 5000: position 999 fails, 1000 passes, 5000 fails, as the end is exclusive and a
     * missing endMs means no end.
     */
    private boolean meetsConditions(int currentPos, DisplayCondition conditions){
        // With no movie, no condition can be judged, so it counts as unmet.
        if (movieView == null){
            return false;
        }
        if (conditions.timeRange != null){
            TimeRange range = conditions.timeRange;
            switch(conditions.timeRange.type){
                case ALL_TIME:
                    break;
                case START_END:
                    if (range.startMs == null){
                        return false;
                    }
                    if (currentPos < range.startMs){
                        return false;
                    }

                    if ((range.endMs != null) && (range.endMs <= currentPos)){
                        return false;
                    }
                    break;
                case BEFORE_VIEW_THROUGH:
                    if (movieView.isViewedThrough()){
                        return false;
                    }
                    break;
                case AFTER_VIEW_THROUGH:
                    if (!movieView.isViewedThrough()){
                        return false;
                    }
                    break;
                case START_MS_TO_BEFORE_VIEW_THROUGH:
                    if (range.startMs == null){
                        return false;
                    }
                    if (currentPos < range.startMs){
                        return false;
                    }
                    if (movieView.isViewedThrough()){
                        return false;
                    }
                    break;
                default:
                    return false;
            }
        }

        // Unlike timeRange, these two conditions are read without a null check.
        switch(conditions.enabledCondition){
            case ALWAYS:
                break;
            case ONLY_WHEN_DISABLED:
                if (movieView.isMovieEnabled()){
                    return false;
                }
                break;
            case ONLY_WHEN_ENABLED:
                if (!movieView.isMovieEnabled()){
                    return false;
                }
                break;
            default:
                return false;
        }

        switch(conditions.playCondition){
            case ALWAYS:
                break;
            case ONLY_WHEN_PAUSED:
                if (movieView.isPlaying()){
                    return false;
                }
                break;
            case ONLY_WHEN_PLAYING:
                if (!movieView.isPlaying()){
                    return false;
                }
                break;
            default:
                return false;
        }

        return true;
    }


    // タップ位置を含むアイテムのうち、priorityが最も大きいものを返す。
    final TapArea findTappedItem(
            int currentPos, List<TapArea> itemList, float x, float y){
        if (layout == null){
            return null;
        }
        if (movieView == null){
            return null;
        }

        TapArea specifiedItem = null;
        // 座標変換
        double widthRatio = (double) getWidth() / layout.width;
        double heightRatio = (double) getHeight() / layout.height;

        for (TapArea item : itemList) {

            // 条件チェック
            if (item.condition != null){
                if (!meetsConditions(currentPos, item.condition)){
                    continue;
                }
            }

            // 領域の点判定のAND条件
            if ((item.x * widthRatio) <= x) {
                if (x <= (item.x + item.width) * widthRatio) {
                    if ((item.y * heightRatio) <= y) {
                        if (y <= (item.y + item.height) * heightRatio) {
                            if (specifiedItem == null) {
                                specifiedItem = item;
                            } else {
                                // Strict comparison, so on equal priority the area earlier in the
                                // list wins.
                                if (specifiedItem.priority < item.priority){
                                    specifiedItem = item;
                                }
                            }
                        }
                    }
                }
            }
        }
        return specifiedItem;
    }


    // Builderレイアウトする。すべてのViewに対し、レイアウトの設定を忘れず行う。
    // レイアウトに影響する要素
    // ・コンテント幅
    // ・コンテント高さ
    // ・currentPos
    final void layoutItems(int currentPos, int contentWidth, int contentHeight) {
        // An early return leaves the views from the previous pass in place.
        if (layout == null) {
            return;
        }
        if (contentWidth == 0){
            return;
        }
        if (contentHeight == 0){
            return;
        }

        // すべてのViewの表示を終了する。
        for (View view : viewByItem.values()) {
            // 先に、今あるすべてのViewを削除する。
            ViewUtils.removeFromParent(view);
        }

        // zOrderでソートする
        Collections.sort(layout.items, new Comparator<LayoutItem>(){
            @Override public int compare(LayoutItem o1, LayoutItem o2) {
                return o1.zOrder - o2.zOrder;
            }
        });
        // layout.items is sorted in place, so its stored order changes. Lower zOrder is added
        // first and so drawn beneath later items.
        for (LayoutItem item : layout.items) {
            if (item.condition != null) {
                if (!meetsConditions(currentPos, item.condition)) {
                    continue;
                }
            }
            // Views are cached per item across passes, so a later pass reuses the same view and
            // only re-applies its size and margins; an item that fails its conditions keeps its
            // cached view but stays detached.
            View view = viewByItem.get(item);
            if (view == null) {
                // Kinds not listed leave view null, so the item is skipped.
                switch (item.content.kind) {
                    case TEXT:
                        if (item.content.text != null) {
                            view = createTextView(item.content.text);
                        }
                        break;
                    case IMAGE:
                        if (item.content.image != null) {
                            // 領域いっぱいに引き伸ばして表示する。
                            ImageView imageView = imageLoader.load(
                                    context, item.content.image);
                            // FIT_XY stretches the image to the item's box, ignoring its aspect
                            // ratio.
                            imageView.setScaleType(
                                    ImageView.ScaleType.FIT_XY);
                            view = imageView;
                        }
                        break;
                    case MOVIE:
                        // The movie view is used only when it is already a child here;
                        // bringToFront moves it to the end of the child order, above the views
                        // added before it in this pass.
                        if (movieView != null) {
                            if (movieView.getParent() == this) {
                                movieView.bringToFront();
                                view = movieView;
                            }
                        }
                        break;
                    case HTML:
                        if (item.content.html != null) {
                            view = createHtmlView(item.content.html);
                        }
                        break;
                    case ANIMATED_IMAGE:
                        if (item.content.animatedImage != null) {
                            view
                                    = createImageSlideshow(item.content.animatedImage);
                        }
                        break;
                    case PROGRESS_BAR:
                        if (item.content.progressBar != null) {
                            view = new ImagePairLayout(context, imageLoader, item.content.progressBar);
                        }
                        break;
                    case COUNT_CIRCLE:
                        if (item.content.countCircle != null) {
                            // Needs adContent and its movieInfo to be set before the layout pass.
                            view = new CountdownLayout(context, item.content.countCircle, adContent.movieInfo.duration);
                        }
                        break;
                }

                // movieItemはmovieViewの管理下にある。これをviewByItemに加えたくない。
                if ((view != null) && (item.content.kind != ContentKind.MOVIE)) {
                    viewByItem.put(item, view);
                }
            }

            if (view != null) {
                FrameLayout.LayoutParams params;

                // x方向への拡大率をかける
                // Example: item width 100 on a 400-wide layout with 800px content gives
                // deviceWidth = 200. Integer division rounds down.
                int deviceWidth = (item.width * contentWidth) / layout.width;
                if (item.content.kind == ContentKind.TEXT) {
                    TextView textView = (TextView) view;
                    TextItem textAttr = item.content.text;
                    if (textAttr == null) {
                        // Padding scales with width like every other horizontal value. Example:
                        // padding 20, layout width 400, content 800 gives 40px on each side.
                        continue;
                    }

                    // コンテンツ座標系からデバイス座標系に変換する
                    Float scaledPaddingH = null;
                    if (textAttr.paddingHorizontal != null) {
                        scaledPaddingH = ((float) textAttr.paddingHorizontal * contentWidth) / layout.width;
                    }
                    if (scaledPaddingH != null) {
                        textView.setPadding(scaledPaddingH.intValue(), 0, scaledPaddingH.intValue(), 0);
                        int gravity = Gravity.CENTER;
                        switch (textAttr.gravity) {
                            case CENTER: {
                                gravity = Gravity.CENTER;
                                break;
                            }
                            case START: {
                                gravity = Gravity.START;
                                break;
                            }
                            case END: {
                                gravity = Gravity.END;
                                break;
                            }
                        }
                        // With padding set, the text is centred vertically and the width is
                        // WRAP_CONTENT, so the text and its padding decide the width instead of
                        // the item width.
                        gravity |= Gravity.CENTER_VERTICAL;
                        textView.setGravity(gravity);
                        deviceWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }

                    // Font size scales by the width ratio alone, in pixels. Example: size 24,
                    // layout width 400, content 800 gives 48px.
                    if (textAttr.fontSize != null) {
                        float scaledFontSize
                                = ((float) textAttr.fontSize * contentWidth) / layout.width;
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledFontSize);
                    }
                }

                // 単位をコンテントの座標系からデバイスの座標系にします
                int deviceHeight = (item.height * contentHeight) / layout.height;
                // Height and top margin use the height ratio, apart from the width ratio, so the
                // item's aspect ratio follows the view's.
                params = new FrameLayout.LayoutParams(deviceWidth, deviceHeight);

                params.leftMargin
                        = (item.x * contentWidth) / layout.width;
                params.topMargin
                        = (item.y * contentHeight) / layout.height;
                // The movie view is already a child and only gets new params; every other view was
                // detached above and is added back, in zOrder order.
                if (item.content.kind == ContentKind.MOVIE) {
                    view.setLayoutParams(params);
                } else {
                    addView(view, params);
                }
            }
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            if (layout == null) {
                return false;
            }
            if (movieView == null) {
                return false;
            }

            final int currentPos = movieView.getCurrentPosition();

            // A hit on a tap area active at the current position takes the whole gesture for this
            // layout.
            if (findTappedItem(currentPos, layout.tapAreas, event.getX(), event.getY()) != null) {
                // witgetイベントを終了して、タップイベントを子供Viewにまでとばさない。
                return true;
            }

            // webviewのスワイプに対応するためには、touchHandlerがnullでないときにtrueをかえす必要がある。
            return touchHandler != null;


        } catch (Throwable e) {
            // On an error, false is returned and the touch goes on to the children.
            ErrorReporter.reportError(e);
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            if ((lastWidthSpec != widthMeasureSpec) ||
                    (lastHeightSpec != heightMeasureSpec)){
                lastWidthSpec = widthMeasureSpec;
                lastHeightSpec = heightMeasureSpec;

                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                int height = View.MeasureSpec.getSize(heightMeasureSpec);

                final int currentPos;
                // Without a movie, conditions are checked at position 0, though meetsConditions
                // still fails them.
                if (movieView != null) {
                    currentPos = movieView.getCurrentPosition();
                }else{
                    currentPos = 0;
                }

                layoutItems(currentPos, width, height);
            }
        } catch (Throwable e){
            ErrorReporter.reportError(e);
        }

        // Runs even after a failure, so the measured size is always set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
