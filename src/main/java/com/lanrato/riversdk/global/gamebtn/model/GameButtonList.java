/*
 * Holds the data part of a button config: a list of buttons, each one an id and a page url. Both
 * classes keep the default constructor and have setters for every field, and toString prints the
 * whole list.
 */
package com.lanrato.riversdk.global.gamebtn.model;

import java.util.List;

/**
 * 游戏按钮列表（配置中的 data）
 */
public class GameButtonList {

    private List<GameButton> list;

    public List<GameButton> getList() {
        // This can be null when the reply carries no list. GameButtonConfig.isDataValid checks for
        // that.
        return list;
    }

    public void setList(List<GameButton> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "GameButtonList{" +
                "list=" + list +
                '}';
    }

    /**
     * 一个游戏按钮：id 与点击后打开的页面地址，列表原样序列化后交给游戏
     */
    public static class GameButton {
        private String id;
        private String url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "GameButton{" +
                    "id='" + id + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
