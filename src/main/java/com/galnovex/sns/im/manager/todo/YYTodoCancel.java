package com.galnovex.sns.im.manager.todo;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYTodoCancel implements Serializable {

}
