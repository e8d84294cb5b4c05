/*
 * Shows one barometer, chosen by the "ID" extra, as three questions read from "barometer/<ID>"
 * under result, value and felicity, each with an Average drawn as a score image. The question
 * adapter reports taps through answerQuestion, which stores the score on that question's object in
 * questionList. Once all three hold an answer, they are posted to "barometer/answer/<ID>", and on
 * success loadScore refetches the averages. answerQuestion relies on loadList having filled
 * questionList first.
 */
package ch.tordadex.eskal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import ch.tordadex.eskal.BuildConfig;
import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.Api;
import ch.tordadex.eskal.components.BarometerQuestionArrayAdapter;
import ch.tordadex.eskal.components.HttpCallback;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class BarometerActivity extends Activity implements BarometerQuestionArrayAdapter.AnswerQuestion {
	/**
	 * Fixed order: 0 is result, 1 is value and 2 is felicity. This matches the q1 to q3 images and
	 * the order of the posted answers. It stays null until the first 200 response.
	 */
	private JSONObject[] questionList;
	/**
	 * Taken from the "ID" extra and used in every endpoint this screen calls.
	 */
	private String _objectID;
	
	/**
	 * Method called when loading Activity before creating 
	 * Used to setup Content layout and start loading data
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barometer);
        Intent intent = getIntent();
        
        // Get object ID
        _objectID = intent.getStringExtra("ID");
        loadList();
	}
	
	/**
	 * Load questions & scores
	 */
	public void loadList(){
		// Start a new API request
        Api request = new Api("barometer/" + _objectID, "GET", "", new HttpCallback(){
			@Override
			public void execute(Integer httpCode, String body) {
				try {
					switch (httpCode) {
    		            case HttpURLConnection.HTTP_OK:
    		            	ListView listView = (ListView) findViewById(R.id.questionList);
    		            	// The body must be an object whose "Questions" holds all three keys. A
    		            	// missing key throws, and nothing after it in this case runs.
    		            	JSONObject data = new JSONObject(body).getJSONObject("Questions");
    		            	
    		            	questionList = new JSONObject[3];
    		            	questionList[0] = data.getJSONObject("result");
    		            	questionList[1] = data.getJSONObject("value");
    		            	questionList[2] = data.getJSONObject("felicity");
    		            	
    		            	// The adapter gets the application context. answerQuestion treats the
    		            	// index it receives as a position in questionList, which is this same
    		            	// array at this point.
    		            	BarometerQuestionArrayAdapter adapter = new BarometerQuestionArrayAdapter(getApplicationContext(), questionList);
    		            	adapter.setAnswerCallback(BarometerActivity.this);
    		            	listView.setAdapter(adapter);
    		            	
    		            	// getInt truncates a fractional Average, so 2.7 becomes 2 and shows
    		            	// the plus2 image, and -2.7 becomes -2.
    		            	updateScore((ImageView) findViewById(R.id.q1ScoreImage), questionList[0].getInt("Average"));
                            updateScore((ImageView) findViewById(R.id.q2ScoreImage), questionList[1].getInt("Average"));
                            updateScore((ImageView) findViewById(R.id.q3ScoreImage), questionList[2].getInt("Average"));
    		            	break;
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}    		
			}
		});
        // Adds a "filter" value written by hand as JSON, with the channel as a bare number; for
        // this build that is {"channel":8}.
        request.addPost("filter", "{\"channel\":" + BuildConfig.CHANNEL + "}");
        request.execute();
	}
	
	/**
	 * Reload questions & scores
	 */
	public void loadScore(){
		// Start a new API request
        Api request = new Api("barometer/" + _objectID, "GET", "", new HttpCallback(){
			@Override
			public void execute(Integer httpCode, String body) {
				try {
					switch (httpCode) {
    		            case HttpURLConnection.HTTP_OK:
    		            	JSONObject data = new JSONObject(body).getJSONObject("Questions");
    		            	
    		            	// A fresh array replaces the old one, so any stored "answer" values
    		            	// are gone. All three questions must be answered again before the next
    		            	// post.
    		            	questionList = new JSONObject[3];
    		            	questionList[0] = data.getJSONObject("result");
    		            	questionList[1] = data.getJSONObject("value");
    		            	questionList[2] = data.getJSONObject("felicity");
    		            	
    		            	updateScore((ImageView) findViewById(R.id.q1ScoreImage), questionList[0].getInt("Average"));
                            updateScore((ImageView) findViewById(R.id.q2ScoreImage), questionList[1].getInt("Average"));
                            updateScore((ImageView) findViewById(R.id.q3ScoreImage), questionList[2].getInt("Average"));
    		            	break;
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}    		
			}
		});
        request.addPost("filter", "{\"channel\":" + BuildConfig.CHANNEL + "}");
        request.execute();
	}
	
	/**
	 * Method called when clicking on info-button on the Barometer page
	 * @param view clicked view
	 */
	public void barometerInfo(View view){
		 // Shows a fixed explanation with a single neutral OK button, which only dismisses the
		 // dialog.
		 AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		 alertDialog.setTitle("Qu'est-ce que le baromètre ?");
		 alertDialog.setMessage("Faite connaître directement, aux producteurs ou aux partenaires, votre humeur et votre sentiment sur les produits ou les prestations qu'ils vous ont proposés.");
		 alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
			 	dialog.dismiss();                    
		    }
		 });
		 alertDialog.show();
	}
	
	/**
	 * Method called when clicking on close button on the Barometer page
	 * @param view clicked view
	 */
	public void close(View view) {
        finish();
    }
	
	/**
	 * Method called when clicking on question valuation button (from the question list)
	 */
	@Override
	public void answerQuestion(int questionIndex, int score) {
		try {
			// Answering the same question twice overwrites its earlier score.
			questionList[questionIndex].put("answer", score);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Completion needs "answer" on all three objects. With answers on 0 and 2 only, nothing is
		// sent until 1 is answered. Once complete, each further answer posts all three again.
		boolean completed = true;
		for(JSONObject object : questionList){
			if (!object.has("answer"))
				completed = false;
		}
		
		// if all questions have been answered 
		if(completed){
			LinearLayout resultsLayout = (LinearLayout) findViewById(R.id.results);
			// The results area is shown before the post returns, whatever its outcome.
			resultsLayout.setVisibility(View.VISIBLE);
			
            Api request = new Api("barometer/answer/" + _objectID, "POST", "", new HttpCallback(){
				@Override
				public void execute(Integer httpCode, String body) {
					try {
					    switch (httpCode)  {
					        // On 200, a thank-you toast appears and loadScore refreshes the
					        // averages. Any other status shows its code and body in a toast.
					        case HttpURLConnection.HTTP_OK: {
		                        Toast.makeText(getApplicationContext(), "Merci pour votre avis", Toast.LENGTH_SHORT).show();
                                loadScore();
	                            break;
					        } 
					        default:
		                        Toast.makeText(getApplicationContext(), "Error HTTP" + httpCode + " : " + body, Toast.LENGTH_SHORT).show();
					     }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
            try {
                // Builds the JSON text by hand, keyed by each question's ID in quotes. For
                // example, IDs 11, 12 and 13 with answers 2, -1 and 0 give {"11":2, "12":-1,
                // "13":0}.
                request.addPost("Answer", "{\"" + questionList[0].get("ID") + "\":" + questionList[0].get("answer") + ", \"" + questionList[1].get("ID") + "\":" + questionList[1].get("answer") + ", \"" + questionList[2].get("ID") + "\":" + questionList[2].get("answer") + "}");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.execute();
		}
		
	}
	
	/**
	 * Maps scores from -3 to 3 to their images. Any other value keeps the plus0 image set first,
	 * so a score of 5 shows as 0.
	 */
	private void updateScore(ImageView img, int score){ 
		Drawable scoreImage = getResources().getDrawable(R.drawable.plus0_couleur);
		switch(score){
			case -3: scoreImage = getResources().getDrawable(R.drawable.moins3_couleur); break;
			case -2: scoreImage = getResources().getDrawable(R.drawable.moins2_couleur); break;
			case -1: scoreImage = getResources().getDrawable(R.drawable.moins1_couleur); break;
			case 0: scoreImage = getResources().getDrawable(R.drawable.plus0_couleur); break;
			case 1: scoreImage = getResources().getDrawable(R.drawable.plus1_couleur); break;
			case 2: scoreImage = getResources().getDrawable(R.drawable.plus2_couleur); break;
			case 3: scoreImage = getResources().getDrawable(R.drawable.plus3_couleur); break;
		}
		img.setImageDrawable(scoreImage);
	}

}
