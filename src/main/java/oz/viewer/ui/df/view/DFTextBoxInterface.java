package oz.viewer.ui.df.view;

/**
 * An empty getFilteringText result makes the box keep the raw text. getCaret is read right after
 * formatting to place the caret.
 */
public interface DFTextBoxInterface extends DFInputCompInterface {
    /// 키보드 형태
    int getKeyBoardType();

    /// 텍스트 입력 유형을 결정해 주는 값
    int getTextInputMode();

    /// 에디트 컴포넌트 최대 입력 글자수
    int getMaxLength();

    /// 멀티라인 여부
    boolean getMultiLine();

    /// 키보드 리턴키 타입
    int getReturnKeyType();

    /// 텍스트 포매팅 기능 여부.
    boolean hasTextFilter();

    /// 글자 하나 입력시 키보드의 반환 텍스트를 포매팅해서 제공해야 한다.
    String getFilteringText(String text, int caret);

    /// 포매팅 기능이 있는 경우, 포매팅 텍스트를 보간할 때 마지막 커서 위치를 제공해야 한다.
    int getCaret();
}
