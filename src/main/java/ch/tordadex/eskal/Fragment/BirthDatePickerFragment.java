package ch.tordadex.eskal.Fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import ch.tordadex.eskal.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker for the account form; the chosen date is written into formUserBirthDate as
 * yyyy-MM-dd.
 */
public class BirthDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        TextView birthDate = (TextView) getActivity().findViewById(R.id.formUserBirthDate);
        // Le mois du DatePicker commence à 0.
        birthDate.setText(String.format(Locale.ROOT, "%04d-%02d-%02d", year, month + 1, day));
    }
}
