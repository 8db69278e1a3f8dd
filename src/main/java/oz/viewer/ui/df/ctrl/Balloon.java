/*
 * Keeps a fixed-size array of texts with the newest in slot 0. newText pushes older entries one
 * slot back before writing, updateText overwrites slot 0 in place, and every write logs the
 * entries up to the first empty slot.
 */
package oz.viewer.ui.df.ctrl;

import android.util.Log;

public class Balloon {
    private String[] textPool;
    private int poolSize;

    public Balloon(int size){
        poolSize = size;
        textPool = new String[poolSize];
    }

    private void printArray(){
        String tag = "BALLOON";
        Log.d(tag,"//////// PRINT /////////");
        // Stops at the first null because entries fill from slot 0 without gaps.
        for(int i=0;i<poolSize;i++){
            if(textPool[i]!=null){
                Log.d(tag,"index : "+" "+i+"  "+textPool[i]);
            }else{
                if(i==0){
                    Log.d(tag,"//////// EMPTY /////////");
                }
                break;
            }
        }
        Log.d(tag,"//////// PRINT END /////////");
    }

    private void shiftArray(){
        // Copies from the end backward so each entry moves before it is overwritten; with size 3,
        // [a,b,c] becomes [null,a,b] and c is lost.
        for ( int i = poolSize-2; i >= 0;  i-- )
            textPool[i+1]=textPool[i];
        textPool[0]=null;
    }

    public void clear(boolean force){
        for(int i=0;i<poolSize;i++){
            textPool[i] = null;
        }
    }

    /**
     * 말풍선 새로 생성 (기존 텍스트는 한 칸씩 뒤로 밀림)
     * @param text  보여줄 text
     */
    public void newText(String text,int scrollState,boolean isNetWorkChanged){
        // Shifts only when slot 0 is taken, so the first text goes into slot 0 without leaving an
        // empty slot ahead of it.
        if(textPool[0]!=null){
            shiftArray();
        }
        updateText(text,scrollState,isNetWorkChanged);
    }

    /**
     * 말풍선 기존 것 업데이트
     */
    public void updateText(String text,int scrollState,boolean isNetWorkChanged){
        textPool[0] = text;
        printArray();
    }

}
