{
 "PrivacyPolicy": [
  {
   "policy": "http://apps-server.example/privacy.html",
   "gdcName": "Fire Photo Frames"
  }
 ],
 "advDetail": [
  {
   "name": "Red Frames",
   "link": "com.example.redframes",
   "banner": "banners/red.png",
   "icon": "icons/red.png"
  },
  {
   "name": "Blue Frames",
   "link": "com.example.blueframes",
   "banner": "banners/blue.png",
   "icon": "icons/blue.png"
  }
 ],
 "advBackDetails": [
  {
   "name": "Green Camera",
   "link": "com.example.greencamera",
   "banner": "",
   "icon": "icons/green.png"
  },
  {
   "name": "Blue Frames",
   "link": "com.example.blueframes",
   "banner": "",
   "icon": "icons/blue.png"
  }
 ],
 "FullScreenBanner": [
  {
   "name": "Red Frames",
   "link": "com.example.redframes",
   "banner": "banners/red.png",
   "icon": "icons/red.png"
  }
 ]
}
