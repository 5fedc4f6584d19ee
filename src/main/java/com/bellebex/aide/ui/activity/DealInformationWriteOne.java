/*
 * Collects a listing's account details, then passes them to the next form screen. The server is
 * chosen on DealServerSelect and comes back through onActivityResult. The security question is
 * picked from a list fetched once in onCreate, and the other values are typed. next checks that no
 * field is empty, then packs every value, plus the gamename and type this screen was given, into
 * one JSON string.
 */
package com.bellebex.aide.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.DealProtectResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import okhttp3.Request;

/**
 * Third step of the listing flow: server, game account and its security details. They go on to
 * DealInformationWriteTwo as the JSON of the "data" extra, with the "gamename" and "type" this
 * screen was given ("type" is also the listing's paytype).
 */
public class DealInformationWriteOne extends AppCompatActivity {

    /**
     * Request code matched in onActivityResult; results from any other request are ignored there.
     */
    private static final int REQUEST_SERVER = 100;

    private TextView server, security_question;
    private EditText username, userpass, security_name, security_user_id_card, security_qq, security_tel, security_answer;
    private String gamename;
    private String type;
    /**
     * Null until DealProtect answers. While it is null or empty, showQuestions returns at once, so
     * tapping the question before a reply arrives, or after a failed request, opens no dialog.
     */
    private List<String> questions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_information_write_one);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        ImmersionBar.with(this).statusBarColor(R.color.colorWhite).init();
        gamename = getIntent().getStringExtra("gamename");
        type = getIntent().getStringExtra("type");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.gamename)).setText("游戏: " + gamename);
        server = findViewById(R.id.server);
        username = findViewById(R.id.username);
        userpass = findViewById(R.id.userpass);
        security_name = findViewById(R.id.security_name);
        security_user_id_card = findViewById(R.id.security_user_id_card);
        security_qq = findViewById(R.id.security_qq);
        security_tel = findViewById(R.id.security_tel);
        security_question = findViewById(R.id.security_question);
        security_answer = findViewById(R.id.security_answer);

        // The game name goes along to DealServerSelect, and its answer lands in onActivityResult
        // under REQUEST_SERVER.
        server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DealInformationWriteOne.this, DealServerSelect.class);
                intent.putExtra("gamename", gamename);
                startActivityForResult(intent, REQUEST_SERVER);
            }
        });
        security_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuestions();
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        // The questions are fetched once for each creation of the screen, not again when the
        // dialog is opened.
        getQuestions();
    }

    private void getQuestions() {
        NetWork.getInstance(this).DealProtect(new OkHttpClientManager.ResultCallback<DealProtectResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(DealProtectResult response) {
                // A null reply, or one without c, keeps the previous questions, which are still
                // null on the first load.
                if (response != null && response.getC() != null) {
                    questions = response.getC();
                }
            }
        });
    }

    private void showQuestions() {
        if (questions == null || questions.size() == 0) {
            return;
        }
        // The dialog lists the questions in list order, and which is the tapped index, so the same
        // text is copied into security_question.
        new AlertDialog.Builder(this)
                .setItems(questions.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        security_question.setText(questions.get(which));
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DealServerSelect answers with result code 200 and the chosen "servername".
        if (requestCode == REQUEST_SERVER && resultCode == 200 && data != null) {
            server.setText(data.getStringExtra("servername"));
        }
    }

    /**
     * The fields are checked in array order, and the first empty one shows its own hint as a toast
     * and stops the check. For example, a blank username and a blank password report only the
     * username's hint.
     */
    private void next() {
        TextView[] fields = {server, username, userpass, security_name, security_user_id_card,
                security_qq, security_tel, security_question, security_answer};
        for (TextView field : fields) {
            // Only exactly empty text fails; a field holding only spaces passes.
            if (field.getText().toString().equals("")) {
                Toast.makeText(this, field.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gamename", gamename);
            jsonObject.put("type", type);
            // type is written under both keys, so paytype always equals type.
            jsonObject.put("paytype", type);
            jsonObject.put("server", server.getText().toString());
            jsonObject.put("username", username.getText().toString());
            jsonObject.put("userpass", userpass.getText().toString());
            jsonObject.put("security_name", security_name.getText().toString());
            jsonObject.put("security_user_id_card", security_user_id_card.getText().toString());
            jsonObject.put("security_qq", security_qq.getText().toString());
            jsonObject.put("security_tel", security_tel.getText().toString());
            jsonObject.put("security_question", security_question.getText().toString());
            jsonObject.put("security_answer", security_answer.getText().toString());
            Intent intent = new Intent(this, DealInformationWriteTwo.class);
            // The next screen gets the whole JSON as text under "data". This screen does not
            // finish itself, so it stays underneath.
            intent.putExtra("data", jsonObject.toString());
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
