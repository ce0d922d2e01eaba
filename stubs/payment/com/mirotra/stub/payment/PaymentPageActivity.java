package com.mirotra.stub.payment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stands in for the online payment page (a billing service that can't be reached here): shows the order being
 * paid (the intent's data) and always answers unpaid (RESULT_CANCELED).
 */
public class PaymentPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Paying order " + getIntent().getDataString());
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
