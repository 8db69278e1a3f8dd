package oz.viewer.ui.df.view;

/**
 * OnValueChanged receives getValue() each time callOnValueChanged runs.
 */
public interface DFInputCompInterface extends DFCompView.DFCompInterface {
    /**
     * 컴포넌트의 텍스트 타입의 값을 리턴.
     */
    String getTocString();

    /**
     * 컴포넌트의 값을 리턴. 유형에 따라 다양한 형태로 리턴.
     * 텍스트 : String, 달력 : Date 등의 형태로 리턴.
     */
    Object getValue();

    /**
     * 컴포넌트의 값이 변경되면 변경 이벤트를 호출.
     */
    void OnValueChanged(Object obj);
}
