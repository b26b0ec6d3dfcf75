/*
 * Mutable holder for one maintenance item: id, name, info text, current price as an int, a
 * quantity and a checked flag. Each field has a plain getter and setter with no checks, so num
 * reads 0 and check reads false until they are set.
 */
package com.quatetro.vehicleclient.market.adapter;

/**
 * 保养项目
 */
public class Shop {
    private int id;
    private String name;
    private String info;
    private int money_now;
    private int num;
    private boolean check;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getMoney_now() {
        return money_now;
    }

    public void setMoney_now(int money_now) {
        this.money_now = money_now;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
