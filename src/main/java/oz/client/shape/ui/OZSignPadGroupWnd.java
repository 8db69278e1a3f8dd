/*
 * Lays out the buttons, tooltip and erase control of a sign pad group popup. Each control goes
 * into the viewer's top or bottom strip, or sits directly above or below the group's rectangle,
 * following the parent's icon position and prev/next position settings. addOtherLayout first
 * creates the container rows, then calls the prev, next, init and confirm builders in an order set
 * by whether prev/next use a left position, because later builders reuse LinearLayout fields made
 * by earlier ones. Each builder puts its button between two spacer views, sets gravity and weight,
 * and passes the group to the parent through linearLayoutSetting or linearLayoutPreNextSetting.
 * The object from getICParent holds the shared rows, buttons and tooltip views these methods fill
 * in.
 */
package oz.client.shape.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import oz.client.shape.ui.view.OZSignPadEraseGroupVIew;
import oz.main.OZStorage;
import oz.util.OZButton;

/**
 * 서명패드 그룹 팝업 Layout 클래스
 */
public class OZSignPadGroupWnd extends OZSignPadWndBase{

    // 서명패드 Popup Zoom 버튼 그룹 레이아웃
    private LinearLayout linearLayout1, linearLayout2, linearLayout3, linearLayout4;
    /**
     * Set only by the sign-top block of addOtherLayout and read by setPrevButtonLayout to size its
     * text, so it stays null when that block does not run.
     */
    private TextView _tooltipTextView_top;

    /**
     * extraValue1 and extraValue2 are accepted but not passed to the base constructor.
     */
    public OZSignPadGroupWnd(Context context, ICSignPadWnd iCSignPadWnd, float screenScaleRate,
                             float screenRealW, float screenRealH, float scaleRate, float extraValue1,
                             float extraValue2, boolean bZoomWndZoom) {
        super(context, iCSignPadWnd, screenScaleRate, screenRealW, screenRealH, scaleRate, bZoomWndZoom);

        // bringToFront moves the sign layout to the top of its siblings' drawing order, so views
        // added later by the base setup do not cover it.
        getSignLayout().bringToFront();
    }

    /**
     * Wraps the button in a spacer on each side so neighbouring button groups never touch. The
     * button itself is added through the parent's addViewbutton rather than addView directly.
     */
    private void addButtonAndMargin(LinearLayout targetLayout, OZButton button){
        targetLayout.addView(getMarginView());
        getICParent().addViewbutton(targetLayout, button);
        targetLayout.addView(getMarginView());
    }

    /**
     * Returns a new spacer on every call, because one Android view can have only one parent and
     * each side of each button needs its own.
     */
    private TextView getMarginView(){
        TextView margin = new TextView(this.getContext());
        margin.setLayoutParams(new FrameLayout.LayoutParams(OZStorage.padding_5, ViewGroup.LayoutParams.WRAP_CONTENT));
        return margin;
    }

    /**
     * Builds up to four containers (viewer top, viewer bottom, above the group, below the group),
     * then fills them with buttons. The builder order differs between the two branches at the end
     * because of the LinearLayout fields they share.
     */
    @Override
    protected void addOtherLayout(FrameLayout parentLayout) {
        // Viewer-level strips are full width and pinned to the top or bottom of parentLayout
        // through FrameLayout gravity.
        if (hasTopLayout()) {
            // 뷰어 상단 레이아웃
            getICParent().linearLayoutViewerTop = new LinearLayout(this.getContext());
            getICParent().linearLayoutViewerTop.setOrientation(LinearLayout.HORIZONTAL);
            getICParent().linearLayoutViewerTop.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            getICParent().linearLayoutViewerTop.setPadding(OZStorage.padding_10, OZStorage.padding_10,OZStorage.padding_10, OZStorage.padding_10);
            parentLayout.addView(getICParent().linearLayoutViewerTop, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }

        if (hasBottomLayout()) {
            // 뷰어 하단 레이아웃
            getICParent().linearLayoutViewerBottom = new LinearLayout(this.getContext());
            getICParent().linearLayoutViewerBottom.setOrientation(LinearLayout.HORIZONTAL);
            getICParent().linearLayoutViewerBottom.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            getICParent().linearLayoutViewerBottom.setPadding(OZStorage.padding_10, OZStorage.padding_10,OZStorage.padding_10, OZStorage.padding_10);
            parentLayout.addView(getICParent().linearLayoutViewerBottom, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }

        // This row also exists when only a tooltip is needed, because hasSignTopLayout is true
        // whenever hasTooltip is.
        if(hasSignTopLayout()){
            getICParent().linearLayoutSignTop = new LinearLayout(this.getContext());
            getICParent().linearLayoutSignTop.setOrientation(LinearLayout.HORIZONTAL);
            // 서명 영역 상단에 버튼이 없으면 툴팁 높이로 고정
            int layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            // With no buttons placed above the group, the row holds only the tooltip, so its
            // height is fixed to the tooltip height instead of wrapping.
            if(getICParent().getSignPadIconPos() != ICSignPadWnd.SIGNPADICONPOS_SIGNTOP &&
                    getICParent().getSignPadPrevNextIconPos() != ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNTOP &&
                    getICParent().getSignPadPrevNextIconPos() != ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNTOP_LEFT){
                layoutHeight = getICParent().getTooltipHeight();
            }
            getICParent().linearLayoutSignTop.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight));
            getICParent().linearLayoutSignTop.setGravity(Gravity.BOTTOM);

            getICParent().OZTooltipTextLayout = getICParent().getTooltipLayout();
            _tooltipTextView_top = getICParent().getTooltipTextView();
            getICParent().OZTooltipTextLayout_Top = getICParent().getTooltipTopLayout(_tooltipTextView_top);

            AbsoluteLayout absoluteLayout = new AbsoluteLayout(this.getContext());

            // The base icon footprint is widened by the prev/next footprint only when both the
            // sign icons and prev/next are placed above the group.
            Point signIconSize = OZStorage.m_SignPadiconMargin;
            int iconSizeX = signIconSize.x;
            int iconSizeY = signIconSize.y;
            if(getICParent().isShowPrevNextBtn()) {
                if ((getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_SIGNTOP && getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNTOP)
                    || getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_SIGNTOP && getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNTOP_LEFT) {
                    iconSizeX = iconSizeX + OZStorage.m_SignPadPrevNexticonMargin.x;
                    if (iconSizeY < OZStorage.m_SignPadPrevNexticonMargin.y)
                        iconSizeY = OZStorage.m_SignPadPrevNexticonMargin.y;
                }
            }

            RelativeLayout signIconLayout = new RelativeLayout(this.getContext());

            // 버튼 영역은 최소 그룹 너비만큼 확보
            float buttonLayerWidth = iconSizeX;
            // The layer is at least as wide as the group; the negated test also picks the group
            // width when the two are equal. Example: iconSizeX 120 and group width 200 give 200.
            if(!(buttonLayerWidth > getICParent().getGroupRect().width()))
                buttonLayerWidth = getICParent().getGroupRect().width();

            // The parent keeps this width for later layout of the buttons in the layer.
            this.getICParent().setButtonLayerWidth(buttonLayerWidth);

            // The layer is centred on the group and its bottom edge meets the group's top edge.
            // Example: centerX 400 and width 200 give x = 300; a group top of 300, icon height 40
            // and tooltip height 30 give height 70 and y = 230.
            AbsoluteLayout.LayoutParams layoutParams
                    = new AbsoluteLayout.LayoutParams((int)buttonLayerWidth, signIconSize.y + getICParent().getTooltipHeight()
                    , (int)(getICParent().getGroupRect().centerX() - buttonLayerWidth/2.f), (int)(getICParent().getGroupRect().centerY() - getICParent().getGroupRect().height()/2.f - (signIconSize.y + getICParent().getTooltipHeight())));
            signIconLayout.setLayoutParams(layoutParams);

            // Stacks vertically: a padding_5 spacer, the top tooltip row at tooltip height, then
            // the sign-top button row.
            LinearLayout signIconUISizeLayout = new LinearLayout(this.getContext());
            signIconUISizeLayout.setOrientation(LinearLayout.VERTICAL);
            TextView topspace1 = new TextView(this.getContext());
            signIconUISizeLayout.addView(topspace1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, OZStorage.padding_5));
            signIconUISizeLayout.addView(getICParent().OZTooltipTextLayout_Top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getICParent().getTooltipHeight()));
            signIconUISizeLayout.addView(getICParent().linearLayoutSignTop);

            // When a tooltip is shown, the button row gets a white background and a 5-pixel spacer
            // is added below it.
            if(getICParent().hasTooltip()) {
                getICParent().linearLayoutSignTop.setBackgroundColor(Color.WHITE);
                TextView topspace6 = new TextView(this.getContext());
                signIconUISizeLayout.addView(topspace6, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));
            }

            // AbsoluteLayout lets the x and y offsets computed above place the layer directly in
            // parentLayout's coordinates.
            absoluteLayout.addView(signIconLayout);
            signIconLayout.addView(signIconUISizeLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            signIconLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

            parentLayout.addView(absoluteLayout);
        }

        // The erase flag is read once here and passed into setInitButtonLayout in both branches
        // below.
        boolean isSignBottom = hasSignBottomLayout();
        boolean hasEraseControl = getICParent().isShowEraseButton();
        if(isSignBottom){
            // 서명 영역 하단 레이아웃
            getICParent().linearLayoutSignBottom = new LinearLayout(this.getContext());
            getICParent().linearLayoutSignBottom.setOrientation(LinearLayout.HORIZONTAL);
            getICParent().linearLayoutSignBottom.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            AbsoluteLayout absoluteLayout = new AbsoluteLayout(this.getContext());

            Point signIconSize = OZStorage.m_SignPadiconMargin;
            int iconSizeX = signIconSize.x;
            int iconSizeY = signIconSize.y;
            if(getICParent().isShowPrevNextBtn()) {
                // As in the top block, the width grows by the prev/next footprint only when both
                // the sign icons and prev/next are placed below the group.
                if ((getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_SIGNBOTTOM && getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNBOTTOM)
                    || getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_SIGNBOTTOM && getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNBOTTOM_LEFT) {
                    iconSizeX = iconSizeX + OZStorage.m_SignPadPrevNexticonMargin.x;
                }
            }

            RelativeLayout signIconLayout = new RelativeLayout(this.getContext());

            // 버튼 영역은 최소 그룹 너비만큼 확보
            float buttonLayerWidth = iconSizeX;
            // Same minimum-width rule as the top layer.
            if(!(buttonLayerWidth > getICParent().getGroupRect().width()))
                buttonLayerWidth = getICParent().getGroupRect().width();

            // Placed at the group's bottom edge (centerY plus half the height), centred
            // horizontally, one icon height tall. Example: centerY 500 and height 200 give y =
            // 600.
            AbsoluteLayout.LayoutParams layoutParams
                    = new AbsoluteLayout.LayoutParams((int)buttonLayerWidth, signIconSize.y
                    , (int)(getICParent().getGroupRect().centerX() - buttonLayerWidth/2.f), (int)(getICParent().getGroupRect().centerY() + getICParent().getGroupRect().height()/2.f));
            signIconLayout.setLayoutParams(layoutParams);

            absoluteLayout.addView(signIconLayout);
            signIconLayout.addView(getICParent().linearLayoutSignBottom);
            signIconLayout.setGravity(Gravity.TOP);
            parentLayout.addView(absoluteLayout);
        }

        // Left positions: prev and next are both built first so that next can join prev's
        // linearLayout1. Init then creates linearLayout3, which confirm may reuse. Moving these
        // calls around leaves confirm or next reading a null or stale field.
        if(getICParent().isEnablePrevNext() && prevNextBtnLeftPos()) {
            setPrevButtonLayout();
            setNextButtonLayout();
            // hasTooltip also makes hasSignTopLayout true, so linearLayoutSignTop was created
            // earlier in this call before the tooltip is added to it.
            if( (getICParent().getSignPadIconPos() != ICSignPadWnd.SIGNPADICONPOS_SIGNTOP
                    || getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_SIGNTOP && getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNTOP_LEFT)
                    && getICParent().hasTooltip()){
                // The tooltip takes the full tooltip height when prev/next are hidden and
                // otherwise fills the row height. A weight of 17 is far above the 0.5 given to
                // each button group here, so in a shared row it takes most of the spare width.
                getICParent().linearLayoutSignTop.addView(getICParent().OZTooltipTextLayout
                        , new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, !getICParent().isShowPrevNextBtn() ? getICParent().getTooltipHeight() : ViewGroup.LayoutParams.MATCH_PARENT, 17f));
            }
            setInitButtonLayout(hasEraseControl);
            setConfirmButtonLayout();
        }else{
            // Non-left positions: prev creates linearLayout1, which init may reuse; confirm
            // creates linearLayout3, which next may reuse. That fixes the order prev, init,
            // confirm, next.
            setPrevButtonLayout();
            if(getICParent().getSignPadIconPos() != ICSignPadWnd.SIGNPADICONPOS_SIGNTOP
                    && getICParent().hasTooltip()){
                getICParent().linearLayoutSignTop.addView(getICParent().OZTooltipTextLayout
                        , new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, !getICParent().isShowPrevNextBtn() ? getICParent().getTooltipHeight() : ViewGroup.LayoutParams.MATCH_PARENT, 17f));
            }
            setInitButtonLayout(hasEraseControl);
            setConfirmButtonLayout();
            setNextButtonLayout();
        }

        // This method assigns OZTooltipTextLayout_Top only inside the sign-top block, hence the
        // null check before hiding it.
        if(getICParent().hasTooltip()){
            getICParent().setTooltipTextLayout();
        } else{
            if(getICParent().OZTooltipTextLayout_Top != null){
                getICParent().OZTooltipTextLayout_Top.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when the sign icons or prev/next (in either the plain or the left variant) are placed
     * at the viewer's bottom.
     */
    public boolean hasBottomLayout(){
        return  getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_VIEWERBOTTOM
                || getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_VIEWERBOTTOM
                || getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_VIEWERBOTTOM_LEFT;
    }


    /**
     * Same test as hasBottomLayout, for the row just below the group.
     */
    public boolean hasSignBottomLayout(){
        return  getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_SIGNBOTTOM
                || getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNBOTTOM
                || getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNBOTTOM_LEFT;
    }

    /**
     * Unlike the other area tests, this one is also true when a tooltip exists, because the
     * tooltip lives in the row above the group.
     */
    public boolean hasSignTopLayout(){
        return  getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_SIGNTOP
                || getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNTOP
                || getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNTOP_LEFT
                || getICParent().hasTooltip();
    }

    /**
     * True only when the sign icons and left-positioned prev/next share the same side of the
     * group.
     */
    public boolean isSignSignTopOrBottomAndPrevNextLeft(){
        return (getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNTOP_LEFT && getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_SIGNTOP) ||
                (getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNBOTTOM_LEFT && getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_SIGNBOTTOM);
    }

    /**
     * True only when the sign icons and plain-positioned prev/next share the same viewer strip;
     * init and next then join existing rows instead of creating their own.
     */
    public boolean isSignViewerTopOrBottomAndPrevNext(){
        return (getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_VIEWERTOP && getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_VIEWERTOP) ||
                (getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_VIEWERBOTTOM && getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_VIEWERBOTTOM);
    }
    /**
     * Left-positioned counterpart of isSignViewerTopOrBottomAndPrevNext. setConfirmButtonLayout
     * uses it to put confirm into init's linearLayout3.
     */
    public boolean isSignViewerTopOrBottomAndPrevNextLeft(){
        return (getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_VIEWERTOP_LEFT && getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_VIEWERTOP) ||
                (getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_VIEWERBOTTOM_LEFT && getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_VIEWERBOTTOM);
    }

    public boolean hasTopLayout() {

        return (getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_VIEWERTOP
                || getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_VIEWERTOP
                || getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_VIEWERTOP_LEFT);
    }

    /**
     * True for any of the four left prev/next positions. Combined with isEnablePrevNext, it
     * chooses between the two builder orders in addOtherLayout.
     */
    public boolean prevNextBtnLeftPos(){
        return getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_VIEWERTOP_LEFT
                || getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_VIEWERBOTTOM_LEFT
                || getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNTOP_LEFT
                || getICParent().getSignPadPrevNextIconPos() == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNBOTTOM_LEFT;
    }

    /**
     * Only sets the size of parentLayout: full width, height wrapping its contents.
     */
    @Override
    protected void initBaseLayout(FrameLayout parentLayout) {
        parentLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds the confirm button group and gives it gravity and weight, unless it joins a row that
     * another builder already registered.
     */
    void setConfirmButtonLayout() {
        // 서명패드 완료 버튼 추가
        getICParent().OZSignPadConfirmButton = getICParent().getCompleteButton_signpadZoom();
        boolean isPrevLinear = getICParent().isEnablePrevNext() && prevNextBtnLeftPos();
        boolean setLinearMargin = true;
        boolean setTopBottomLin = false;
        LinearLayout confirmLayout;
        int gravity=0;

        // Without the left prev/next layout, confirm owns linearLayout3, and setNextButtonLayout
        // may later add next into it.
        if ( !isPrevLinear ) {
            linearLayout3 = new LinearLayout(this.getContext());
            confirmLayout = linearLayout3;
        } else {
            // With prev/next on the left in the same viewer strip as the icons, confirm joins the
            // linearLayout3 just created by setInitButtonLayout. No margin or registration is
            // done, because init already registered that row.
            if( isSignViewerTopOrBottomAndPrevNextLeft()) {
                confirmLayout = linearLayout3;
                setLinearMargin = false;
            }else {
                linearLayout4 = new LinearLayout(this.getContext());
                confirmLayout = linearLayout4;
                // Sharing a side of the group with left prev/next drops the weight further down,
                // so the group keeps only its wrapped width.
                setTopBottomLin = isSignSignTopOrBottomAndPrevNextLeft();
            }
        }
        addButtonAndMargin(confirmLayout, getICParent().OZSignPadConfirmButton);
        if(setLinearMargin) {
            if (isPrevLinear) {
                // With left prev/next, gravity is chosen by the prev/next position value, and the
                // icon position decides left or right alignment. Any value other than 5 to 8 falls
                // to bottom alignment.
                switch (getICParent().getSignPadPrevNextIconPos()) {
                    case 5:
                        if (getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_SIGNTOP || getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_SIGNBOTTOM)
                            gravity = Gravity.TOP | Gravity.LEFT;
                        else gravity = Gravity.TOP | Gravity.RIGHT;
                        break;
                    case 6:
                        if (getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_SIGNTOP || getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_SIGNBOTTOM)
                            gravity = Gravity.BOTTOM | Gravity.LEFT;
                        else gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        break;
                    case 7:
                        if (getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_SIGNBOTTOM)
                            gravity = Gravity.BOTTOM | Gravity.LEFT;
                        else {
                            // isSignViewerTopOrBottomAndPrevNextLeft is true only on the path that
                            // took confirmLayout = linearLayout3 and set setLinearMargin to false,
                            // so it is false inside this setLinearMargin block and this addView
                            // does not run.
                            if (isSignViewerTopOrBottomAndPrevNextLeft())
                                linearLayout3.addView(confirmLayout);
                            gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        }
                        break;
                    case 8:
                        if (getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_SIGNTOP)
                            gravity = Gravity.TOP | Gravity.LEFT;
                        else {
                            if (isSignViewerTopOrBottomAndPrevNextLeft())
                                linearLayout3.addView(confirmLayout);
                            gravity = Gravity.TOP | Gravity.RIGHT;
                        }
                        break;
                    default:
                        if (getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_SIGNTOP || getICParent().getSignPadIconPos() == ICSignPadWnd.SIGNPADICONPOS_SIGNBOTTOM)
                            gravity = Gravity.BOTTOM | Gravity.LEFT;
                        else gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        break;
                }
            } else {
                // Without left prev/next, gravity follows the icon position value. Values other
                // than 1 to 4 leave gravity 0, which is still passed to setGravity.
                switch (getICParent().getSignPadIconPos()) {
                    case 1:
                        gravity = Gravity.TOP | Gravity.RIGHT;
                        break;
                    case 2:
                        gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        break;
                    case 3:
                        gravity = Gravity.BOTTOM | Gravity.LEFT;
                        break;
                    case 4:
                        gravity = Gravity.TOP | Gravity.LEFT;
                        break;
                    default:
                        gravity = 0;
                }
            }
            confirmLayout.setGravity(gravity);
            LinearLayout.LayoutParams lllp;
            if (setTopBottomLin) {
                lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                // A weight of 0.5 lets this group share spare width with the other 0.5-weighted
                // groups in the same row.
                lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
            }
            confirmLayout.setLayoutParams(lllp);
            getICParent().linearLayoutSetting(confirmLayout);
        }
    }

    /**
     * Puts the parent's erase group view after the init button. A fresh spacer is handed to the
     * view through setDummyView, and forceUpdate runs only after the view is attached to the
     * layout.
     */
    void setEraseGroupLayout(ViewGroup layout) {
        //Erase control 추가
        OZSignPadEraseGroupVIew eraseGroupVIew = getICParent().getEraseGroup();
        eraseGroupVIew.setDummyView(1, getMarginView());
        layout.addView(eraseGroupVIew);
        eraseGroupVIew.forceUpdate();
    }

    /**
     * Builds the init button group, with the erase control after it when requested, and registers
     * the group unless it joins prev's row.
     */
    void setInitButtonLayout(boolean showEraseControl) {
        // 서명패드 초기화 버튼 추가
        getICParent().OZSignPadInitButton = getICParent().getInitButton_signpadZoom();
        boolean isPrevLinear = getICParent().isEnablePrevNext() && prevNextBtnLeftPos();

        boolean setLinearMargin = true;
        LinearLayout initLayout;
        int gravity = 0;
        // With left prev/next, init always creates linearLayout3; setConfirmButtonLayout, called
        // next, may put the confirm button into it.
        if(isPrevLinear){
            linearLayout3 = new LinearLayout(this.getContext());
            initLayout = linearLayout3;
        }else{
            // With prev/next in the same viewer strip as the icons, init joins prev's
            // linearLayout1, so setPrevButtonLayout must already have run.
            if(isSignViewerTopOrBottomAndPrevNext() || isSignViewerTopOrBottomAndPrevNextLeft()) {
                initLayout = linearLayout1;
                setLinearMargin = false;
            } else {
                linearLayout2 = new LinearLayout(this.getContext());
                initLayout = linearLayout2;
            }
        }
        addButtonAndMargin(initLayout, getICParent().OZSignPadInitButton);

        if(showEraseControl){
            setEraseGroupLayout(initLayout);
        }

        if(setLinearMargin) {
            // Gravity comes from the icon position value. Values 1 and 2 align right only when
            // prev/next are left-positioned in the icons' viewer strip. Other values outside 1 to
            // 4 leave gravity 0, and setGravity is then skipped.
            switch (getICParent().getSignPadIconPos()) {
                case 1:
                    if (!isPrevLinear || !isSignViewerTopOrBottomAndPrevNextLeft())
                        gravity = Gravity.TOP | Gravity.LEFT;
                    else
                        gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case 2:
                    if (!isPrevLinear || !isSignViewerTopOrBottomAndPrevNextLeft())
                        gravity = Gravity.BOTTOM | Gravity.LEFT;
                    else
                        gravity = Gravity.BOTTOM | Gravity.RIGHT;

                    break;
                case 3:
                    gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case 4:
                    gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
            }
            if (gravity != 0)
                initLayout.setGravity(gravity);
            initLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
            getICParent().linearLayoutSetting(initLayout);
        }
    }

    /**
     * Builds the next button group. It only sets gravity and registers when it gets its own new
     * row.
     */
    void setNextButtonLayout() {
        // 다음 버튼 추가
        getICParent().OZSignPadNextButton = getICParent().getNextButton();
        // A hidden next button is still added, so the row structure and the fields the other
        // builders read are the same whether or not prev/next are shown.
        if( ! getICParent().isShowPrevNextBtn()) getICParent().OZSignPadNextButton.setVisibility(View.GONE);

        boolean isPrevLinear = getICParent().isEnablePrevNext() && prevNextBtnLeftPos();
        boolean setLinearMargin = false;

        LinearLayout nextLayout;
        // With left prev/next, next is placed beside prev in linearLayout1, which prev already
        // registered, so no gravity or registration follows.
        if ( isPrevLinear ) {
            nextLayout = linearLayout1;
        }else{
            // In a shared viewer strip, next joins linearLayout3, which setConfirmButtonLayout
            // creates on this path, so confirm must have run first.
            if(isSignViewerTopOrBottomAndPrevNext() || isSignViewerTopOrBottomAndPrevNextLeft()) {
                nextLayout = linearLayout3;
                setLinearMargin = false;
            } else {
                linearLayout4 = new LinearLayout(this.getContext());
                nextLayout = linearLayout4;
                setLinearMargin = true;
            }
        }
        addButtonAndMargin(nextLayout, getICParent().OZSignPadNextButton);

        if(setLinearMargin) {
            int gravity = 0;
            // Prev/next position values 1 and 4 align to the top right, 2 and 3 to the bottom
            // right. Any other value leaves gravity 0 and skips setGravity.
            switch (getICParent().getSignPadPrevNextIconPos()) {
                case 1:
                case 4:
                    gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case 2:
                case 3:
                    gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
            }

            if (gravity != 0)
                nextLayout.setGravity(gravity);
            nextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
            getICParent().linearLayoutPreNextSetting(nextLayout);
        }
    }

    /**
     * Always creates a new linearLayout1. setInitButtonLayout and setNextButtonLayout may add to
     * it afterwards, so this builder runs first in both orders.
     */
    void setPrevButtonLayout() {
        // 이전 버튼 추가

        getICParent().OZSignPadPrevButton = getICParent().getPrevButton();

        if( ! getICParent().isShowPrevNextBtn()) getICParent().OZSignPadPrevButton.setVisibility(View.GONE);

        linearLayout1 = new LinearLayout(this.getContext());

        int gravity = 0;
        // Prev/next position values 1, 4, 5 and 8 align the group to the top left; every other
        // value aligns it to the bottom left.
        switch (getICParent().getSignPadPrevNextIconPos()) {
            case 1:
            case 4:
            case 5:
            case 8:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;

            default :
                gravity = Gravity.BOTTOM | Gravity.LEFT;
        }

        linearLayout1.setGravity(gravity);
        linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
        addButtonAndMargin(linearLayout1, getICParent().OZSignPadPrevButton);

        // The top tooltip text uses the parent's title text size in dip units; it is only set when
        // the sign-top block created that text view.
        if(_tooltipTextView_top != null) {
            _tooltipTextView_top.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getICParent().getOZInputComponentTitleTextSize());
        }
        // Registers through linearLayoutPreNextSetting, the same call next uses, rather than
        // linearLayoutSetting, which init and confirm use.
        getICParent().linearLayoutPreNextSetting(linearLayout1);
    }
}
