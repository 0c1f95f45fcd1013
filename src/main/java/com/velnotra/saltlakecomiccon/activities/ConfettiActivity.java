/*
 * Shows a message passed in the intent over a full-screen animation of falling confetti, drawn by
 * a script in a WebView, and closes when the close button is tapped. The factory method and
 * onCreate share the "message" extra key.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;

public class ConfettiActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tv;
    String message;
    Button close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confetti);

        WebView wv = (WebView) findViewById(R.id.webview);
        tv = (TextView) findViewById(R.id.trophy_message);
        Intent i = getIntent();
        // The text supplied by intent(context, message).
        message = i.getStringExtra("message");
        Log.i("GROWTIXDEBUG",message);
        tv.setText(message);
        // JavaScript must be enabled because the page creates every confetti piece from its
        // script.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setBackgroundColor(Color.TRANSPARENT);
        close = (Button) findViewById(R.id.trophy_close);
        close.setOnClickListener(this);
        // Every 10 ms the script appends a square div. Its colour class is paper1 to paper7,
        // chosen at random. Its size is 7 + (1..7) − 2, which gives 6 to 12 px. Its left edge is
        // placed at 1% to 100%. Its fall lasts 1.5 to 2.5 s, plus a 0.5 s spin. Each piece gets a
        // unique id from the counter and is removed 2 s after creation. When the counter reaches
        // its cap, the body is emptied and counting restarts at 1. The base URL is null, so the
        // page loads without an origin.
        wv.loadDataWithBaseURL(null, "<html><head>" +
                "<meta charset=\"UTF-8\">" +
                " <style>" +
                "html, body { margin: 0; padding: 0; width: 100%; height: 100%; overflow: hidden; background-color: #000000; } " +
                "div{ width: 10px; height: 10px; position: fixed; top: -15px; box-shadow: 0px 0px 2px #444; " +
                "-webkit-animation: floating 2s ease-in, rotating .5s ease-in-out infinite; } " +
                ".paper1{ background: #e83415; } " +
                ".paper2{ background: GreenYellow; } " +
                ".paper3{ background: #01dcf5; } " +
                ".paper4{ background: yellow; } " +
                ".paper5{ background: orange; } " +
                ".paper6{ background: #11D; } " +
                ".paper7{ background: Fuchsia; } " +
                "@-webkit-keyframes floating{ from {top: -15px} to {top: 100%} } " +
                "@-keyframes floating{ from {top: 0px} to {top: 1000px} } " +
                "@-webkit-keyframes rotating{ 0% {transform: rotateZ(0deg) rotateX(0deg);} " +
                "50% {transform: rotateZ(45deg) rotateX(180deg);} 100% {transform: rotateZ(0deg) rotateX(360deg);} } " +
                "</style>" +
                "</head><body> " +
                "<script> " +
                "var inc = 1; " +
                "function _(id){ return document.getElementById(id); } " +
                "function reset(v){ document.body.innerHTML = ''; inc = 1; } " +
                "function clearnode(node){ setTimeout(function(){ _(node).parentNode.removeChild(_(node)); }, 1000*2); } " +
                "setInterval(function(){ if (inc < 999999999999999) inc++; else reset(inc); " +
                "var div = document.createElement('div'); let temp = Math.floor((Math.random() * 7) + 1 ); div.id = 'paper'+inc; " +
                "div.style.webkitAnimationDuration = (Math.random()*1+1.5)+'s, 0.5s'; div.style.height = eval(7*1+Math.floor((Math.random() * 7) + 1 )-2)+'px'; " +
                "div.style.width = div.style.height; div.className = 'paper paper'+temp; div.style.left = Math.floor((Math.random() * 100) + 1)+'%'; " +
                "document.body.append(div); clearnode(div.id); }, 10); " +
                "</script> " +
                "</body></html>",
                "text/html","UTF-8", null);
    }

    @Override
    public void onClick(View view) {
        // The close button is the only view registered with this listener.
        if(view == close){
            finish();
        }
    }

    /**
     * Pairs with onCreate's read of the "message" extra.
     */
    public static Intent intent(Context context, String message) {
        Intent intent = new Intent(context, ConfettiActivity.class);
        intent.putExtra("message", message);
        return intent;
    }


}
