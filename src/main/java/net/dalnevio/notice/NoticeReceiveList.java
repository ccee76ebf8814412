package net.dalnevio.notice;

import androidx.appcompat.app.AppCompatActivity;

public class NoticeReceiveList extends AppCompatActivity {
}
