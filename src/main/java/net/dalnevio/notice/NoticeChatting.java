package net.dalnevio.notice;

import androidx.appcompat.app.AppCompatActivity;

public class NoticeChatting extends AppCompatActivity {
}
