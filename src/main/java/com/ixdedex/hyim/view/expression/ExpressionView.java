package com.ixdedex.hyim.view.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * 表情面板：点击一个表情，在输入框的光标处插入它的代码
 */
public class ExpressionView extends GridView {
    private EditText mEditText;

    public ExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(ExpressionUtil.IMAGES.length);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return ExpressionUtil.IMAGES.length;
            }

            @Override
            public Object getItem(int position) {
                return ExpressionUtil.getCode(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = new ImageView(getContext());
                view.setImageResource(ExpressionUtil.IMAGES[position]);
                return view;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int start = Math.max(mEditText.getSelectionStart(), 0);
                mEditText.getText().insert(start,
                        ExpressionUtil.getText(getContext(), ExpressionUtil.getCode(position)));
            }
        });
    }

    public void setEditText(EditText editText) {
        mEditText = editText;
    }
}
