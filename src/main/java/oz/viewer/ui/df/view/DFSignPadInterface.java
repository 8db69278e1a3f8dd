package oz.viewer.ui.df.view;

/**
 * Supplies the settings that create() passes to the sign pad.
 */
public interface DFSignPadInterface extends DFInputCompInterface {
    /// signpad 텍스트
    String getSignPadText();

    /// 선 색상
    int getPenColor();

    /// 선 두께
    float getPenThick();

    float getCompWidth();

    float getCompHeight();

}
