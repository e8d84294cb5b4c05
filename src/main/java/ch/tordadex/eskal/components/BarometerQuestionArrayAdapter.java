/*
 * Shows a list of questions, each with seven answer buttons scored from -3 to +3. A click turns
 * that button blue and the other six grey, then reports the row position and the score through the
 * AnswerQuestion callback set by setAnswerCallback.
 */
package ch.tordadex.eskal.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import ch.tordadex.eskal.R;

import org.json.JSONObject;

public class BarometerQuestionArrayAdapter extends ArrayAdapter<JSONObject> {
    private final Context context;
    private final JSONObject[] values;
    /**
     * Has to be set through setAnswerCallback before any button is clicked, since every click
     * calls it.
     */
    private BarometerQuestionArrayAdapter.AnswerQuestion answerCallback;

    public BarometerQuestionArrayAdapter(Context context, JSONObject[] values) {
        super(context, R.layout.row_barometer_question, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row that lacks a field is still shown, with what was set before it.
        View rowView = null;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_barometer_question, parent, false);
            JSONObject item = values[position];
            TextView questionText = (TextView) rowView.findViewById(R.id.questionText);
            questionText.setText(item.getString("Value"));

            // buttons, greyIcons and blueIcons share one index order, from -3 at index 0 to +3 at
            // index 6, so index j in one array matches index j in the others.
            final ImageButton[] buttons = {
                    (ImageButton) rowView.findViewById(R.id.btnMinus3),
                    (ImageButton) rowView.findViewById(R.id.btnMinus2),
                    (ImageButton) rowView.findViewById(R.id.btnMinus1),
                    (ImageButton) rowView.findViewById(R.id.btn0),
                    (ImageButton) rowView.findViewById(R.id.btn1),
                    (ImageButton) rowView.findViewById(R.id.btn2),
                    (ImageButton) rowView.findViewById(R.id.btn3)
            };
            final Drawable[] greyIcons = {
                    getContext().getResources().getDrawable(R.drawable.moins3_gris),
                    getContext().getResources().getDrawable(R.drawable.moins2_gris),
                    getContext().getResources().getDrawable(R.drawable.moins1_gris),
                    getContext().getResources().getDrawable(R.drawable.plus0_gris),
                    getContext().getResources().getDrawable(R.drawable.plus1_gris),
                    getContext().getResources().getDrawable(R.drawable.plus2_gris),
                    getContext().getResources().getDrawable(R.drawable.plus3_gris),
            };
            final Drawable[] blueIcons = {
                    getContext().getResources().getDrawable(R.drawable.moins3_bleu),
                    getContext().getResources().getDrawable(R.drawable.moins2_bleu),
                    getContext().getResources().getDrawable(R.drawable.moins1_bleu),
                    getContext().getResources().getDrawable(R.drawable.plus0_bleu),
                    getContext().getResources().getDrawable(R.drawable.plus1_bleu),
                    getContext().getResources().getDrawable(R.drawable.plus2_bleu),
                    getContext().getResources().getDrawable(R.drawable.plus3_bleu),
            };

            for (int i = 0; i < buttons.length; i++) {
                final int buttonIndex = i;
                // Index to score: 0 gives -3, 3 gives 0, 6 gives +3.
                final int score = i - 3;
                buttons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The choice is kept only in these button images, and each call builds a
                        // new row, so a row that is built again shows all seven buttons grey.
                        for (int j = 0; j < buttons.length; j++) {
                            buttons[j].setImageDrawable(greyIcons[j]);
                        }
                        buttons[buttonIndex].setImageDrawable(blueIcons[buttonIndex]);
                        // position is the row index captured when this row was built, and it
                        // matches the index into values.
                        answerCallback.answerQuestion(position, score);
                    }
                });
            }
            return rowView;
        } catch (Exception e){
            e.printStackTrace();
        }
        return rowView;
    }

    public void setAnswerCallback(AnswerQuestion answerCallback){
        this.answerCallback = answerCallback;
    }

    /**
     * Receives, for each click, the row position and a score from -3 to 3.
     */
    public static interface AnswerQuestion {
        void answerQuestion(int position, int score);
    }
}
